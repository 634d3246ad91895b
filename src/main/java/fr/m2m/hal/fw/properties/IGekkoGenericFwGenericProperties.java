/*
 * Read-only getters for one firmware's fixed parameters, shared by the standard and TFM property
 * interfaces. They come in families: delays and emission offsets, amplitude min/max/ref, gate
 * limits, and min/max/resolution ranges for the analog and numeric gains. A flag-led group of
 * offsets and thresholds comes for each of the two analog gain improvements.
 */
package fr.m2m.hal.fw.properties;

/**
 * Properties shared by the generic firmwares (standard and TFM): pipe delays, emission offsets,
 * amplitude ranges, gate counts and capacities, analog and numeric gain ranges and the analog gain
 * improvement rules.
 */
public interface IGekkoGenericFwGenericProperties extends IHALFirmwareProperties {

    /**
     * Conventional-channel timing and amplitude values; the PA ones follow with the same shape.
     */
    double getConvPipeDelay();

    double getConvOffsetEmission_A();

    double getConvOffsetEmission_B();

    double getConvAmplitudeMinValue();

    double getConvAmplitudeMaxValue();

    double getConvAmplitudeRefValue();

    double getPAPipeDelay();

    double getPAOffsetEmission_A();

    double getPAOffsetEmission_B();

    /**
     * Gate limits: how many signal and peak gates, and the least and most capacity of a signal
     * gate.
     */
    int getSignalGateCountMax();

    int getPeakGateCountMax();

    int getSignalGateMinCapacity();

    int getSignalGateMaxCapacity();

    double getPAGainAnaOffset();

    double getPAGainNum1Offset();

    double getPAElemAmplitudeMinValue();

    double getPAElemAmplitudeMaxValue();

    double getPAElemAmplitudeRefValue();

    /**
     * Each gain family gives min, max and resolution; the analog ones add separate min and max for
     * calibration.
     */
    double getAnalogGainPAMax();

    double getAnalogGainPAMaxForCalibration();

    double getAnalogGainPAMin();

    double getAnalogGainPAMinForCalibration();

    double getAnalogGainPAResolution();

    double getAnalogGainConvMax();

    double getAnalogGainConvMaxForCalibration();

    double getAnalogGainConvMin();

    double getAnalogGainConvMinForCalibration();

    double getAnalogGainConvResolution();

    /**
     * Two numeric families: the gain adjustment and the numeric gain itself, each as min, max and
     * resolution.
     */
    double getNumericGainAjustementMin();

    double getNumericGainAjustementMax();

    double getNumericGainAjustementResolution();

    double getNumericGainMin();

    double getNumericGainMax();

    double getNumericGainResolution();

    /**
     * The flag comes first; the offsets and threshold after it belong to the same improvement.
     */
    boolean useAnalogicGainRSBImprovement();

    double getAnalogicGainPAOffset1();

    double getAnalogicGainPAOffset2();

    double getAnalogicGainPAThreshold1();

    /**
     * Second improvement: a flag, one threshold, then low and high offsets and sensitivities.
     */
    boolean useAnalogicGainPERSBImprovement();

    double getAnalogicGainPEThreshold();

    double getAnalogicGainPE_Low_Offset();

    double getAnalogicGainPE_High_Offset();

    int getAnalogicGainPE_Low_Sensitivity();

    int getAnalogicGainPE_High_Sensitivity();
}
