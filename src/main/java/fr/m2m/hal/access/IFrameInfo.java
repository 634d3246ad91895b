/*
 * Describes where each kind of data sits in a frame, so a caller can read just that part, for
 * example with readFramePart at an address and size given here. Callers go from salvo ids to data
 * ids per salvo, then to the has* checks that tell which address getters apply.
 */
package fr.m2m.hal.access;

import java.util.Set;

/**
 * Where the application finds its data in a frame. Addresses are offsets from the frame start and
 * are the same for every frame of a layout, whatever the frame id.
 */
public interface IFrameInfo {

	long getFrameSize(int frameId);

	Set<Integer> getSalvoIds();

	/** Gate ids of a gate salvo, image ids of a TFM salvo. */
	Set<Integer> getDataIds(int salvoId);

	int getShotCount(int salvoId);

	/** A peak block per shot. */
	boolean hasPeakData(int salvoId, int dataId);

	/** One block holding a peak per shot. */
	boolean hasPeakEchoData(int salvoId, int dataId);

	long getPeakEchoDataAddress(int frameId, int salvoId, int dataId);

	int getPeakEchoDataSize(int frameId, int salvoId, int dataId);

	long getPeakDataAddress(int frameId, int salvoId, int dataId, int shotIndex);

	int getPeakDataSize(int frameId, int salvoId, int dataId, int shotIndex);

	boolean hasDataStatistics(int salvoId, int shotIndex);

	/** The pixel block of a TFM image: a 2-byte format followed by the samples. */
	long getImageDataAddress(int frameId, int salvoId, int shotIndex);

	int getImageDataSize(int frameId, int salvoId, int shotIndex);
}
