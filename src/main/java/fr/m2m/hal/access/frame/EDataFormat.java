/*
 * Maps the 2-byte format field that opens a block to a sample encoding and its byte size.
 */
package fr.m2m.hal.access.frame;

/**
 * Sample encoding of an image or echo block, given by the 2-byte field that opens the block: the
 * size of a sample in bytes (the frame-size model counts it as "size in bytes"), 2 for INT16 and 4
 * for INT32.
 */
public enum EDataFormat {
	INT16(2),
	INT32(4);

	private final int byteSize;

	EDataFormat(final int byteSize) {
		this.byteSize = byteSize;
	}

	public static EDataFormat getDataFormat(final short code) {
		// Matches the code against each byte size in turn: 4 gives INT32, while 0 or 3 ends in
		// IllegalStateException.
		for (final EDataFormat format : values()) {
			if (format.byteSize == code) {
				return format;
			}
		}
		throw new IllegalStateException("Unknown data format " + code);
	}

	public int getByteSize() {
		return this.byteSize;
	}
}
