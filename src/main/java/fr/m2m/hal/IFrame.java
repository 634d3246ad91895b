package fr.m2m.hal;

import java.nio.ByteBuffer;

/**
 * A frame locked by the caller.
 */
public interface IFrame {

	/** A read-only view of size bytes from position, in the frame's byte order. */
	ByteBuffer getBufferView(long position, int size);
}
