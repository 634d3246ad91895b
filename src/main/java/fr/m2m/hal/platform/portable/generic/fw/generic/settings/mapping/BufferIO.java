/*
 * Reads and writes integers, floats and bit fields of any width at fixed byte offsets of one
 * buffer. Every access is absolute, so the buffer position is never used. Writes do a
 * read-modify-write per 32-bit word, so neighbouring fields are kept. The checked public writers
 * reject values out of range and delegate to the static writer, which can also serve a foreign
 * buffer.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import fr.m2m.hal.exceptions.HALInvalidValueException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Bit-field access to the settings buffer, seen as a sequence of 32-bit words in native byte order
 * (the order the defaults are copied in). A field starts at bit bitOffset of the word at
 * byteOffset and runs over the following words when it is wider than what is left of the word.
 */
public class BufferIO {
    private final ByteBuffer buffer;

    public BufferIO(ByteBuffer buffer) {
        // order() changes the byte order of the passed buffer itself and returns it, so the
        // caller's buffer switches to native order too.
        this.buffer = buffer.order(ByteOrder.nativeOrder());
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public void putInt(int byteOffset, int value) {
        buffer.putInt(byteOffset, value);
    }

    public int getInt(int byteOffset) {
        return buffer.getInt(byteOffset);
    }

    public void putFloat(int byteOffset, float value) {
        buffer.putFloat(byteOffset, value);
    }

    public float getFloat(int byteOffset) {
        return buffer.getFloat(byteOffset);
    }

    /**
     * Writes a two's-complement value; it must lie in -2^(nbBits-1)..2^(nbBits-1)-1.
     */
    public void putSignedCustom(int byteOffset, int bitOffset, int nbBits, int value) {
        // The bounds are computed in long so that 1L << 30 cannot overflow. With 4 bits the
        // accepted range is -8..7, and a 32-bit field accepts every int.
        if (nbBits < 32 && (value < -(1L << (nbBits - 1)) || value >= (1L << (nbBits - 1)))) {
            throw new HALInvalidValueException("signed field of " + nbBits + " bits", value);
        }
        putSignedCustom(buffer, byteOffset, bitOffset, nbBits, value);
    }

    /**
     * Writes an unsigned value; it must lie in 0..2^nbBits-1.
     */
    public void putUnsignedCustom(int byteOffset, int bitOffset, int nbBits, int value) {
        // With 8 bits the accepted range is 0..255. A 32-bit field accepts every non-negative int.
        if (value < 0 || (nbBits < 32 && value >= (1L << nbBits))) {
            throw new HALInvalidValueException("unsigned field of " + nbBits + " bits", value);
        }
        putSignedCustom(buffer, byteOffset, bitOffset, nbBits, value);
    }

    public int getSignedCustom(int byteOffset, int bitOffset, int nbBits) {
        long value = get(buffer, byteOffset, bitOffset, nbBits);
        // Sign-extends the nbBits field: with 4 bits, a raw value of 0b1010 (10) shifts to the top
        // of the long and back, giving -6.
        return (int) (value << (64 - nbBits) >> (64 - nbBits));
    }

    public int getUnsignedCustom(int byteOffset, int bitOffset, int nbBits) {
        // For a 32-bit field with its top bit set, the cast yields a negative int.
        return (int) get(buffer, byteOffset, bitOffset, nbBits);
    }

    /**
     * Fields of up to 63 bits come back as a non-negative long.
     */
    public long getUnsignedCustom63(int byteOffset, int bitOffset, int nbBits) {
        return get(buffer, byteOffset, bitOffset, nbBits);
    }

    /**
     * Writes the low nbBits bits of the sign-extended value, unchecked (defaults of settings.csv
     * may be given signed or unsigned), in the byte order of the given buffer.
     */
    public static void putSignedCustom(ByteBuffer buffer, int byteOffset, int bitOffset, int nbBits, int value) {
        // Each pass writes the part of the field that fits in the current word, then moves on to
        // the next word.
        for (int done = 0; done < nbBits;) {
            int bit = bitOffset + done;
            // Example with bitOffset 28 and nbBits 8: the first pass covers bits 28–31 of the word
            // at byteOffset (count 4), and the second covers bits 0–3 of the word at byteOffset +
            // 4.
            int wordOffset = byteOffset + 4 * (bit >>> 5);
            int shift = bit & 31;
            int count = Math.min(32 - shift, nbBits - done);
            long mask = ((1L << count) - 1) << shift;
            // The value is widened as a signed long, so the bits above bit 31 of a negative value
            // are ones. The mask keeps only the count bits of this pass.
            long bits = (((long) value) >> done) << shift;
            // Clears the field's bits in the word and ORs in the new ones, leaving the other bits
            // unchanged.
            buffer.putInt(wordOffset, (int) ((buffer.getInt(wordOffset) & ~mask) | (bits & mask)));
            done += count;
        }
    }

    private static long get(ByteBuffer buffer, int byteOffset, int bitOffset, int nbBits) {
        long value = 0;
        for (int done = 0; done < nbBits;) {
            int bit = bitOffset + done;
            int shift = bit & 31;
            int count = Math.min(32 - shift, nbBits - done);
            // The word is shifted unsigned and masked to count bits. The pieces are then placed at
            // offset done, in the same order the writer used.
            long bits = (buffer.getInt(byteOffset + 4 * (bit >>> 5)) >>> shift) & ((1L << count) - 1);
            value |= bits << done;
            done += count;
        }
        return value;
    }
}
