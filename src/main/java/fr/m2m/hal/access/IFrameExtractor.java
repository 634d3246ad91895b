/*
 * Gives typed read access to peak blocks located through IFrameInfo. extractPeakEchoData wraps one
 * block indexed by shot, while extractPeakData wraps the block of a single shot.
 */
package fr.m2m.hal.access;

import java.nio.ByteBuffer;

/**
 * Decodes the blocks that IFrameInfo locates; each buffer starts at its block.
 */
public interface IFrameExtractor {

	/** The peaks of every shot of a salvo for one data. */
	interface IEchoData {
		boolean isValid(int shotIndex);

		int getSampleIndex(int shotIndex);

		float getValue(int shotIndex);
	}

	/** The peak of one shot for one data. */
	interface IPeakData {
		boolean isValid();

		int getSampleIndex();

		float getValue();
	}

	IEchoData extractPeakEchoData(ByteBuffer data, int salvoId, int dataId);

	IPeakData extractPeakData(ByteBuffer data, int salvoId, int dataId, int shotIndex);
}
