/*
 * Describes an FMC shot as getChannelCount signal records of getLength samples each.
 * getSignalAddress and getSignalSize locate a whole record, and the data pair locates only its
 * samples, which extractSignalValue reads by sample index.
 */
package fr.m2m.hal.access.frame.dataSlot;

import java.nio.ByteBuffer;

/**
 * An FMC shot: one signal record per receiving channel. Addresses are offsets from the shot start.
 */
public interface IFmcShotCharacteristics extends IShotCharacteristics {

    int getChannelCount();

    /** Samples per channel. */
    int getLength();

    int getSignalAddress(int channelIndex);

    int getSignalSize(int channelIndex);

    int getSignalDataAddress(int channelIndex);

    int getSignalDataSize(int channelIndex);

    /** fmcData starts at the samples of the channel. */
    float extractSignalValue(ByteBuffer fmcData, int sampleIndex);
}
