/*
 * Reads an FMC shot of a V13 data slot: the shared prefix, then a channel count, then per-channel
 * signals that all have the same size. Every address is computed from the prefix size, the channel
 * index and the sample count. The statistics word is located just past the last channel, and its
 * size sets the end of the shot.
 */
package fr.m2m.hal.access.frame.v13.fmcDataSlotCharacterizerV13;

import fr.m2m.hal.access.frame.dataSlot.IFmcShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.v13.dataSlotCharacterizerV13.AShotCharacterizerV13;

import java.nio.ByteBuffer;

/**
 * An FMC shot (type 3): the shot prefix, s16 channel count, one record per receiving channel (ten
 * s16 fields: emission id, horizontal and vertical index, zone id, status, value sum, autogain,
 * gain, band-pass, signal size; then sample count x s16 samples), then the statistics word.
 */
public class FmcShotCharacterizerV13 extends AShotCharacterizerV13 implements IFmcShotCharacteristics {

    private static final int SIGNALS_ADDRESS = PREFIX_SIZE + SHORT_SIZE;
    private static final int SIGNAL_HEADER_SIZE = 10 * SHORT_SIZE;

    private int channelCount;

    private FmcShotCharacterizerV13() {
    }

    public static IShotCharacteristics characterizeShot(final ByteBuffer shot) {
        final FmcShotCharacterizerV13 fmc = new FmcShotCharacterizerV13();
        fmc.readPrefix(shot);
        // Read as a signed short. A count of 0 puts the statistics word right after the count.
        fmc.channelCount = shot.getShort(shot.position() + PREFIX_SIZE);
        // Passing channelCount as an index gives the address one past the last channel. Example
        // with two-byte shorts and 50 samples: each signal is 20 + 100 = 120 bytes, so 3 channels
        // put the statistics at SIGNALS_ADDRESS + 360.
        fmc.statisticsAddress = fmc.getSignalAddress(fmc.channelCount);
        // Read so that a truncated shot fails here.
        shot.getShort(shot.position() + fmc.statisticsAddress);
        // The shot ends with the two-byte statistics word.
        fmc.shotSize = fmc.statisticsAddress + SHORT_SIZE;
        return fmc;
    }

    @Override
    public EnumShotType getShotType() {
        return EnumShotType.FMC;
    }

    @Override
    public IFmcShotCharacteristics getFmcShotCharacteristics() {
        return this;
    }

    @Override
    public int getChannelCount() {
        return this.channelCount;
    }

    @Override
    public int getLength() {
        return getSampleCount();
    }

    /**
     * The product works only because getSignalSize returns the same value for every index.
     */
    @Override
    public int getSignalAddress(final int channelIndex) {
        return SIGNALS_ADDRESS + channelIndex * getSignalSize(channelIndex);
    }

    @Override
    public int getSignalSize(final int channelIndex) {
        return SIGNAL_HEADER_SIZE + getSignalDataSize(channelIndex);
    }

    @Override
    public int getSignalDataAddress(final int channelIndex) {
        return getSignalAddress(channelIndex) + SIGNAL_HEADER_SIZE;
    }

    /**
     * The same for every channel, since it depends only on the prefix sample count and ignores
     * channelIndex.
     */
    @Override
    public int getSignalDataSize(final int channelIndex) {
        return getSampleCount() * SHORT_SIZE;
    }

    /**
     * Expects a buffer whose index 0 is the channel's sample block, the one found at
     * getSignalDataAddress.
     */
    @Override
    public float extractSignalValue(final ByteBuffer fmcData, final int sampleIndex) {
        return fmcData.getShort(sampleIndex * SHORT_SIZE);
    }
}
