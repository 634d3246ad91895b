package fr.m2m.hal.calibration;

/**
 * One calibration table.
 */
public interface ICalibrationData {

    /** @return the values of the table */
    double[] getData();
}
