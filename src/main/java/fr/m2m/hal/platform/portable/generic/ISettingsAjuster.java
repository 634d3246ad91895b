/*
 * The linearize methods map a requested tension or gain to another double. The configure methods
 * write gain tables through the chunk setter they are given. The PA tension is keyed by group, the
 * conventional tension by index, and the conventional gain by electronic channel.
 */
package fr.m2m.hal.platform.portable.generic;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;

/**
 * Platform-side hook that applies the hardware calibration (high tension and gain linearization)
 * while the settings are generated.
 */
public interface ISettingsAjuster {

    double linearizePaHT(int group, double tension);

    double linearizeConvHT(int index, double tension);

    /**
     * Unlike the HT methods, this one is keyed by electronic channel.
     */
    double linearizeConvAnalogicGain(int electronicChannel, double gain);

    /**
     * Writes the PA gain linearization table into the settings.
     */
    void configureLinearizationPASettings(IChunkCalibrationPASetter setter);

    /**
     * Writes the conventional gain linearization tables into the settings.
     */
    void configureLinearizationConvSettings(IChunkCalibrationConvSetter setter);
}
