/*
 * Static helpers for per-channel bit fields split over up to four named settings words. A channel
 * index selects the word suffix (index / 32) and the bit within it (index % 32). Both helpers work
 * through the mapper's signed get and set.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import fr.m2m.hal.exceptions.HALInvalidValueException;

/**
 * Per-channel bit fields spread over 32-bit settings words: channels 0-31 in
 * {@code <field>_lsb}, 32-63 in {@code <field>_msb} and, with 128 channels, 64-95 in
 * {@code <field>_lsb1} and 96-127 in {@code <field>_msb1}.
 */
public class Tools {

    /**
     * Count of PA channels of the per-channel bit fields.
     */
    public enum EPAType {
        /**
         * The argument is the count of 32-bit words: 2 words give 64 channels, 4 words give 128.
         */
        PA_64(2),
        PA_128(4);

        private final int wordCount;

        EPAType(int wordCount) {
            this.wordCount = wordCount;
        }
    }

    /**
     * The array index is the word number, bit / 32, so this order must stay as it is.
     */
    private static final String[] WORD_SUFFIXES = {"_lsb", "_msb", "_lsb1", "_msb1"};

    /**
     * Sets or clears the bit of one channel, keeping the other channels of the word.
     */
    public static void set_dynamicParam_bitField(IBufferMapper mapper, EPAType paType, String fieldName, int iteration,
                                                 int bit, boolean value) {
        // Accepts only channels 0..32·wordCount−1, for example 0..63 for PA_64.
        if (bit < 0 || bit >= 32 * paType.wordCount) {
            throw new HALInvalidValueException(fieldName + ".channelIdx", bit);
        }
        // Channel 37 goes to "_msb" with mask 1 << 5.
        String word = fieldName + WORD_SUFFIXES[bit / 32];
        int mask = 1 << (bit % 32);
        // Read-modify-write through the signed accessors keeps the other 31 channels. Bit 31
        // round-trips as a negative int.
        int current = mapper.getSignedParam(word, iteration);
        mapper.setSignedValue(word, iteration, value ? current | mask : current & ~mask);
    }

    /**
     * A mux entry may be used by one channel only: the field is cut into groups of groupWidth
     * channels, and no bit position may be set in two groups.
     *
     * @return false when two groups share a bit position
     */
    public static boolean checkMuxConfiguration(IBufferMapper mapper, EPAType paType, int groupWidth, String fieldName,
                                                int iteration) {
        int[] words = new int[paType.wordCount];
        for (int i = 0; i < words.length; i++) {
            words[i] = mapper.getSignedParam(fieldName + WORD_SUFFIXES[i], iteration);
        }
        // For each position inside a group, counts how many groups have that bit set. With
        // groupWidth 16, position 3 checks bits 3, 19, 35 and 51.
        for (int position = 0; position < groupWidth; position++) {
            int used = 0;
            for (int bit = position; bit < 32 * words.length; bit += groupWidth) {
                used += (words[bit / 32] >>> (bit % 32)) & 1;
            }
            // A second set bit at the same position ends the check at once.
            if (used > 1) {
                return false;
            }
        }
        return true;
    }
}
