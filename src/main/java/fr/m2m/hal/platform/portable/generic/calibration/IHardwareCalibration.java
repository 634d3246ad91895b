/*
 * Queries are made per table index after initialize; hasBeenInitialized tells callers whether
 * initialize has already run.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

/**
 * One calibration family of the device: its tables are read (from the EEPROM or the default
 * files) by initialize, then queried.
 */
public interface IHardwareCalibration {

	/** @return true when every table was read */
	boolean initialize();

	boolean hasBeenInitialized();

	/** @return true when the table comes from the device's calibration, false for a default */
	boolean hasCalibration(int tableIdx);
}
