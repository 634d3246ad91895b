/*
 * Reads the frames of one recorded data entry by id. Callers list the ids through
 * getAvailableFrameCount and getAvailableFrameId, then read a whole frame or part of one into a
 * buffer from allocateBuffer. The frame is decoded with the info and extractor of the shared
 * layout. close() is declared without the checked exception of AutoCloseable.
 */
package fr.m2m.hal.access;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The frames of one recorded data entry, read by frame id. Every frame shares the layout of the
 * first one.
 */
public interface IFrameAccess extends AutoCloseable {

	int getFrameVersion();

	IFrameInfo getFrameInfo();

	IFrameExtractor createFrameExtractor();

	int getAvailableFrameCount();

	/** The id of the index-th frame in file order. */
	int getAvailableFrameId(int index);

	boolean isFrameAvailable(int frameId);

	ByteBuffer allocateBuffer(int capacity);

	/** Reads the whole frame into frameBuffer, which is left at position 0. */
	void readFrame(int frameId, ByteBuffer frameBuffer) throws IOException;

	/** Reads from offset bytes into the frame into frameBuffer, which is left at position 0. */
	void readFramePart(int frameId, long offset, int length, ByteBuffer frameBuffer) throws IOException;

	@Override
	void close();
}
