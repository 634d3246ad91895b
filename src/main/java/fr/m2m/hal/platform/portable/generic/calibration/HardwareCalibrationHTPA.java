/*
 * Serves PA HT values through one lookup table per named group, with the group names supplied by
 * subclasses. initialize loads each table from a default CSV whose name combines "paHT", the group
 * name and, when the 50 ohm load is selected, a ".50" part, so every table is flagged as default.
 * linearizeValue and getMaxValue address tables by group index directly, and calls that would
 * modify or reload tables throw UnsupportedOperationException.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

import fr.m2m.hal.exceptions.HALInternalException;

import java.io.File;

public abstract class HardwareCalibrationHTPA implements IHardwareCalibrationChannel {

	private static String DEFAULT_CALIB_FILE_NAME = "paHT";

	private boolean initialized = false;

	private final LinearizationTool[] linearizationTool;

	private double[] cacheResult;

	private final boolean[] fromCalibration;

	private final double TABLE_STEP = 1;

	private final double TABLE_PRECISION = 1;

	public final File calibrationFileRoot;

	private final String[] groupName;

	private final boolean useCharge50Ohm;

	public HardwareCalibrationHTPA(final String[] groupName, final File calibrationFileRoot,
			final boolean useCharge50Ohm) {
		super();
		this.calibrationFileRoot = calibrationFileRoot;
		// The group count comes from the names array, so tables, flags and channel names stay
		// aligned by index.
		this.linearizationTool = new LinearizationTool[groupName.length];
		this.fromCalibration = new boolean[groupName.length];
		this.groupName = groupName;
		this.useCharge50Ohm = useCharge50Ohm;
	}

	@Override
	public boolean initialize() {
		for (int i = 0; i < this.linearizationTool.length; i++) {
			// For group "+" with the 50 ohm load the file is "paHT+.50.csv"; without it,
			// "paHT+.csv".
			String filename = DEFAULT_CALIB_FILE_NAME + groupName[i];
			if (useCharge50Ohm) {
				filename += ".50";
			}
			filename += ".csv";

			final DefaultCalibrationValuesShort dcvs = new DefaultCalibrationValuesShort(
					new File(calibrationFileRoot, filename));

			this.linearizationTool[i] = new LinearizationTool(dcvs.getData(), TABLE_STEP, TABLE_PRECISION);
			this.fromCalibration[i] = false;
		}

		this.initialized = true;
		return true;
	}

	@Override
	public boolean hasBeenInitialized() {
		return initialized;
	}

	@Override
	public int getCalibrationTableCount() {
		return groupName.length;
	}

	@Override
	public String getChannelName(int groupIdx) {
		// Channel names are the group names themselves, such as "+" or "grp_1".
		return groupName[groupIdx];
	}

	/*-------------------------- For Linearisation ---------------------------- */

	private int getTableIdx(final int groupIdx) {
		// Here the group index is the table index, checked against 0 to the group count minus one.
		if (groupIdx < 0 || groupIdx >= groupName.length) {
			throw new HALInternalException("Invalid HT group \"" + groupIdx + "\"");
		} else {
			return groupIdx;
		}
	}

	@Override
	public double linearizeValue(final int groupIdx, final double value) {
		final int callibTableIdx = getTableIdx(groupIdx);
		// A positive second slot of the returned result array marks an input outside the table and
		// becomes an exception; the first slot holds the converted value.
		this.cacheResult = this.linearizationTool[callibTableIdx].getValueLinearized(value, cacheResult);
		if (cacheResult[1] > 0) {
			throw new HALInternalException(
					"PA HT value out of calibration table! <channelIdx=" + groupIdx + ",value=" + value + ">");
		}
		return this.cacheResult[0];
	}

	@Override
	public double getMinValue(int groupIdx) {
		return 0;
	}

	@Override
	public double getMaxValue(int groupIdx) {
		final int callibTableIdx = getTableIdx(groupIdx);
		// With step 1 an N-entry table covers inputs 0 to N - 1.
		return (linearizationTool[callibTableIdx].getCalibrationTable().length - 1) * TABLE_STEP;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < linearizationTool.length; i++) {
			sb.append("pa HT #");
			sb.append(groupName[i]);
			sb.append(fromCalibration[i] ? " [CALIB]" : " [DEFAULT]");
			sb.append(" = {");
			if (linearizationTool[i].getCalibrationTable() != null) {
				for (short d : linearizationTool[i].getCalibrationTable()) {
					sb.append(" ");
					sb.append(d);
				}
			}
			sb.append(" }\n");
		}
		return sb.toString();
	}

	@Override
	public boolean hasCalibration(int tableIdx) {
		return fromCalibration[tableIdx];
	}

	@Override
	public short[] getCalibrationTableData(int tableIdx) {
		return linearizationTool[tableIdx].getCalibrationTable();
	}

	@Override
	public boolean setCalibrationTableData(int tableIdx, short[] newCalTable, boolean saveOnEeprom) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean resetCalibrationTable(int tableIdx) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean reloadCalibration(int tableIdx) {
		throw new UnsupportedOperationException();
	}

}
