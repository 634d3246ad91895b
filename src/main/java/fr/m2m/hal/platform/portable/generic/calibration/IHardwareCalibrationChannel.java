/*
 * Table indices run over getCalibrationTableCount, and each is named by getChannelName.
 * linearizeValue applies within that index's getMinValue and getMaxValue. Write, reset and reload
 * each report success as a boolean.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

/**
 * Calibration applied on the host: one table per channel group, through which requested values
 * are linearized.
 */
public interface IHardwareCalibrationChannel extends IHardwareCalibration {

	int getCalibrationTableCount();

	String getChannelName(int idx);

	/** @return the value to command for the requested value on the channel */
	double linearizeValue(int idx, double value);

	/** @return the lowest requested value the channel's table covers */
	double getMinValue(int idx);

	/** @return the highest requested value the channel's table covers */
	double getMaxValue(int idx);

	/**
	 * Returns the raw table as shorts, the same form that setCalibrationTableData accepts.
	 */
	short[] getCalibrationTableData(int tableIdx);

	/**
	 * @param persist true to write the table to the device, false to use it until the next reload
	 * @return true on success
	 */
	boolean setCalibrationTableData(int tableIdx, short[] data, boolean persist);

	/** @return true on success; the table falls back to its default */
	boolean resetCalibrationTable(int tableIdx);

	/** @return true on success */
	boolean reloadCalibration(int tableIdx);
}
