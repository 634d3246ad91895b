/*
 * Each board stores one channel count, used for both emission and reception; the element count in
 * the name is not stored.
 */
package fr.m2m.hal.platform;

/**
 * Ultrasound multiplexer board, named MUX_[channels]x[elements]: the channels that emit and receive at
 * once, multiplexed over the elements of the probe. MUX_AUTO asks the hardware identification.
 */
public enum EnumMuxUS {
    /**
     * MUX_AUTO answers 0 for both counts, so it must be resolved to a real board before sizing by
     * channels.
     */
    MUX_AUTO(0),
    MUX_64x64(64),
    MUX_16x64(16),
    MUX_32x128(32),
    MUX_64x128(64);

    private final int channelCount;

    EnumMuxUS(final int channelCount) {
        this.channelCount = channelCount;
    }

    /**
     * For example, MUX_32x128 gives 32 here and 32 for reception; the 128 is not stored.
     */
    public int getCountOfPAChannelEmissionMax() {
        return channelCount;
    }

    public int getCountOfPAChannelReceptionMax() {
        return channelCount;
    }
}
