/*
 * Getters only, with no state. The interface joins the generic firmware properties with the
 * platform TFM properties, so one object answers both.
 */
package fr.m2m.hal.fw.properties;

import java.util.List;

import fr.m2m.hal.IGeneralPlatformProperties;

/**
 * Properties of a TFM firmware: TOF table sizes, data scale factors and TFM gain offsets.
 */
public interface IGekkoFwTFMProperties extends IGekkoGenericFwGenericProperties,
        IGeneralPlatformProperties.ITFMPlatformProperties {

    double getTFMGainAnaOffset();

    double getTFMGainNum1Offset();

    double getTFMAmplitudeMinValue();

    double getTFMAmplitudeMaxValue();

    double getTFMAmplitudeRefValue();

    List<Double> getTFMResolutionFactorList();

    int getTFMTofCountRef();

    /**
     * The TFM limits keep the TOF count and the firmware TOF count apart, as convertCivaTofToFWTof
     * does with its two limits.
     */
    int getTFMTofCountMax();

    int getTFMSampleCountMax();

    int getTFMTofFwCountMax();

    int getTFMDataScaleFactorMaxValue();

    int getTFMDataScaleFactor0dBValue();

    int getFMCMaxChannelCount();
}
