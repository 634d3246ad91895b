/*
 * Holds what every characterizer shares: the byte sizes of short and int fields, and a helper that
 * opens a region of a buffer as its own zero-based view.
 */
package fr.m2m.hal.access.frame;

import java.nio.ByteBuffer;

/**
 * Base of the frame characterizers: field sizes and the view that every region is parsed from.
 */
public abstract class ACharacterizer {

	protected static final int SHORT_SIZE = Short.BYTES;

	protected static final int INT_SIZE = Integer.BYTES;

	protected ACharacterizer() {
	}

	/**
	 * A view sharing the content of buffer whose byte 0 is byte index of buffer (an absolute index,
	 * whatever the buffer position), running to the buffer limit, in the buffer's byte order. Offsets
	 * read from the view are therefore relative to the start of the region it opens.
	 */
	protected static ByteBuffer subBufferView(final ByteBuffer buffer, final int index) {
		// Duplicating first leaves the caller's position and limit untouched.
		final ByteBuffer view = buffer.duplicate();
		view.position(index);
		// duplicate and slice produce big-endian buffers, so the source order is set again; an
		// index past the limit makes position() throw IllegalArgumentException.
		return view.slice().order(buffer.order());
	}
}
