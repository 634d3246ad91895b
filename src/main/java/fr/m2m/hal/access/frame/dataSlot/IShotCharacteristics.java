/*
 * Holds what every shot has, namely gain, statistics and saturation presence, and hands out a
 * typed view for its kind. Callers read getShotType() before asking for the matching view.
 */
package fr.m2m.hal.access.frame.dataSlot;

import java.nio.ByteBuffer;

/**
 * One parsed shot of any type. Addresses are offsets from the shot start. The typed views throw
 * UnsupportedOperationException for another type than getShotType().
 */
public interface IShotCharacteristics {

    /** The type codes of the V13 shot prefix, in code order: 0 gate, 1 TFM, 2 ATFM, 3 FMC. */
    enum EnumShotType {
        GATE, TFM, ATFM, FMC
    }

    int getShotIndex();

    int getShotSize();

    int getSampleCount();

    /**
     * Picks which typed view below can be used: GATE goes with getGateShotCharacteristics, TFM
     * with getTfmShotCharacteristics, and so on.
     */
    EnumShotType getShotType();

    IGateShotCharacteristics getGateShotCharacteristics();

    ITfmShotCharacteristics getTfmShotCharacteristics();

    IAtfmShotCharacteristics getAtfmShotCharcteristics();

    IFmcShotCharacteristics getFmcShotCharacteristics();

    /**
     * Gain and statistics each have a has* check to call before their address, size or extractors.
     */
    boolean hasGainInfo();

    int getGainDataAddress();

    int getGainDataSize();

    /** The gain buffers start at the gain block; gains are in dB. */
    float extractGainAna(ByteBuffer gainData);

    float extractGainNum1(ByteBuffer gainData);

    float extractGainNum2(ByteBuffer gainData);

    boolean hasShotStatistics();

    int getShotStatisticsDataAddress();

    int getShotStatisticsDataSize();

    /** The statistics buffers start at the statistics word; the duration is in seconds. */
    float extractShotDuration(ByteBuffer statisticsData);

    boolean extractShotHVStatus(ByteBuffer statisticsData);

    boolean hasChannelSaturationData();

    boolean hasSampleSaturationData();
}
