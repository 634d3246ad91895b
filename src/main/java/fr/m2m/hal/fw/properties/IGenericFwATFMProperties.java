/*
 * Does not extend the generic properties, so it declares getPAPipeDelay itself with the same
 * signature. A class implementing both has one such method.
 */
package fr.m2m.hal.fw.properties;

import fr.m2m.hal.IGeneralPlatformProperties;

/**
 * Properties of an ATFM firmware.
 */
public interface IGenericFwATFMProperties extends IHALFirmwareProperties,
        IGeneralPlatformProperties.IATFMPlatformProperties {

    double getPAPipeDelay();

    double getATFMAmplitudeMinValue();

    double getATFMAmplitudeMaxValue();

    double getATFMAmplitudeRefValue();

    int getATFMSampleCountMax();

    int getATFMTofCountRef();

    double getAnalogGainMax();
}
