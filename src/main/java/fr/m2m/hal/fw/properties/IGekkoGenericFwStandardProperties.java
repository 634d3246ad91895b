/*
 * Adds the conventional gain offsets and the PA sum amplitude range; the TFM interface has its own
 * gain offsets instead.
 */
package fr.m2m.hal.fw.properties;

/**
 * Properties of a standard (conventional and phased array) firmware.
 */
public interface IGekkoGenericFwStandardProperties extends IGekkoGenericFwGenericProperties {

    double getConvGainAnaOffset();

    double getConvGainNum1Offset();

    double getPASumAmplitudeMinValue();

    double getPASumAmplitudeMaxValue();

    double getPASumAmplitudeRefValue();
}
