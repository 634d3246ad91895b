/*
 * Conventional gain comes in two forms, a current object and a legacy channel table.
 * useCalibConvGainLegacy is the flag between them, and the other families are returned as single
 * objects.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

/**
 * The hardware calibration manager with its individual tables, as the calibration manager of the
 * application reads and writes them.
 */
public interface IHardwareCalibrationManagerExtended extends IHardwareCalibrationManager {

	/** Drops every table and reads them again; @return true when every table was read */
	boolean refresh();

	/**
	 * These give the group counts of the conventional and PA gain tables.
	 */
	int getGroupConvGainCount();

	int getGroupPAGainCount();

	boolean useCalibConvGainLegacy();

	IHardwareCalibrationConv getCalibConvGain();

	IHardwareCalibrationChannel getCalibConvGainLegacy();

	IHardwareCalibrationPA getCalibPAGain();

	IHardwareCalibrationChannel getCalibConvHT();

	IHardwareCalibrationChannel getCalibPAHT();
}
