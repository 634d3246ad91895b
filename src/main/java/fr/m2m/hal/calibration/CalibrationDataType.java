package fr.m2m.hal.calibration;

/**
 * Units of a calibration table: what its index and its values stand for.
 */
public enum CalibrationDataType {
    /** index in dB, values in dB */
    dB2dB
}
