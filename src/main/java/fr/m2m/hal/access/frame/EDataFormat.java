package fr.m2m.hal.access.frame;

/**
 * Sample encoding of an image or echo block, given by the 2-byte code that opens the block: the
 * code is the ordinal, 0 for INT16 and 1 for INT32.
 */
public enum EDataFormat {
    INT16(2),
    INT32(4);

    private final int byteSize;

    EDataFormat(final int byteSize) {
        this.byteSize = byteSize;
    }

    public static EDataFormat getDataFormat(final short code) {
        if (code < 0 || code >= values().length) {
            throw new IllegalStateException("Unknown data format " + code);
        }
        return values()[code];
    }

    public int getByteSize() {
        return this.byteSize;
    }
}
