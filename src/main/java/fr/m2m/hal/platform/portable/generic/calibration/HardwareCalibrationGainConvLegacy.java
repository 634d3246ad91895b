/*
 * Converts conventional-channel gain values through per-group lookup tables, where each group
 * serves two channels. initialize builds one LinearizationTool per group from that group's EEPROM
 * block, or from a default CSV when the block cannot be read, and records the source in
 * fromCalibration. linearizeValue and getMaxValue map a channel to its group table and read from
 * it, so initialize must run first. Saving or resetting a table rewrites its block, clears every
 * group and rebuilds them all through initialize.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.IEepromData;

import java.io.File;

public abstract class HardwareCalibrationGainConvLegacy implements IHardwareCalibrationChannel {

	/**
	 * Prefix of the fallback CSV name; group 0 reads "convGain_db2db_1-2.csv".
	 */
	public static String DEFAULT_CALIB_FILE_NAME = "convGain_db2db_";

	public boolean initialized = false;

	public final LinearizationTool[] linearizationTool;

	/**
	 * Result array from the last getValueLinearized call, handed back on the next one; slot 0
	 * holds the converted value and a positive slot 1 flags an input outside the table.
	 */
	public double[] cacheResult;

	public final boolean[] fromCalibration;

	/**
	 * Input spacing between table entries; with step 1 a table of 61 entries covers inputs 0 to 60
	 * in getMaxValue.
	 */
	public final double TABLE_STEP = 1;

	public final double TABLE_PRECISION = 10;

	public final File calibrationFileRoot;

	public HardwareCalibrationGainConvLegacy(final int groupCount, final File calibrationFileRoot) {
		super();
		this.calibrationFileRoot = calibrationFileRoot;
		this.linearizationTool = new LinearizationTool[groupCount];
		this.fromCalibration = new boolean[groupCount];
	}

	/**
	 * Creates the EEPROM block holding the calibration table of the given group.
	 * 
	 * @param groupIdx
	 * @return
	 */
	public abstract IEepromData createEpromBlock(int groupIdx);

	@Override
	public boolean initialize() {
		for (int i = 0; i < this.linearizationTool.length; i++) {
			final IEepromData block = this.createEpromBlock(i);
			short[] datas;
			// A readable EEPROM block wins over the CSV; otherwise the default file for this
			// group's channel pair is used and the table is marked as default.
			if (block.read()) {
				datas = block.getData();
				fromCalibration[i] = true;
			} else {
				datas = new DefaultCalibrationValuesShort(
						new File(calibrationFileRoot, DEFAULT_CALIB_FILE_NAME + convertGroupToCh(i) + ".csv"))
								.getData();
				fromCalibration[i] = false;
			}

			this.linearizationTool[i] = new LinearizationTool(datas, TABLE_STEP, TABLE_PRECISION);
		}

		this.initialized = true;
		return initialized;
	}

	@Override
	public boolean hasBeenInitialized() {
		return initialized;
	}

	private void clear() {
		this.initialized = false;
		for (int i = 0; i < linearizationTool.length; i++) {
			linearizationTool[i] = null;
			fromCalibration[i] = false;
		}
	}

	@Override
	public int getCalibrationTableCount() {
		return linearizationTool.length;
	}

	@Override
	public String getChannelName(int i) {
		return "" + (i + 1);
	}

	/**
	 * Group i covers channels 2i+1 and 2i+2 in one-based numbering, so group 1 gives "3-4".
	 */
	private String convertGroupToCh(int i) {
		int j = i * 2 + 1;
		return j + "-" + (j + 1);
	}

	/**
	 * Channels 0 and 1 share table 0 and channels 2 and 3 share table 1; any other index raises
	 * HALInternalException.
	 */
	private static int getTableIdx(final int channelIdx) {
		switch (channelIdx) {
		case 0:
		case 1:
			return 0;
		case 2:
		case 3:
			return 1;
		default:
			throw new HALInternalException("Invalid conventional channel \"" + channelIdx + "\"");
		}
	}

	@Override
	public double linearizeValue(final int channelIdx, final double value) {
		final int callibTableIdx = getTableIdx(channelIdx);
		this.cacheResult = this.linearizationTool[callibTableIdx].getValueLinearized(value, cacheResult);
		if (cacheResult[1] > 0) {
			throw new HALInternalException(
					"Conv gain value out of calibration table! <channelIdx=" + channelIdx + ",value=" + value + ">");
		}
		return this.cacheResult[0];
	}

	@Override
	public double getMinValue(int channelIdx) {
		return 0;
	}

	@Override
	public double getMaxValue(int channelIdx) {
		final int callibTableIdx = getTableIdx(channelIdx);
		return (linearizationTool[callibTableIdx].getCalibrationTable().length - 1) * TABLE_STEP;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < linearizationTool.length; i++) {
			sb.append("conv gain (db2db) #");
			sb.append(i);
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
	public boolean setCalibrationTableData(int tableIdx, short[] data, boolean saveOnEeprom) {
		// Saving clears every group before writing, then initialize re-reads all blocks, so the
		// result is true only when both the write and the reload succeed.
		if (saveOnEeprom) {
			clear();
			boolean wOk = this.createEpromBlock(tableIdx).write(data);
			return this.initialize() && wOk;
		} else {
			// Without saving, only this group changes in memory; the clone keeps later edits of
			// the caller's array out of the table, and the table counts as default.
			fromCalibration[tableIdx] = false;
			linearizationTool[tableIdx] = new LinearizationTool(data.clone(), TABLE_STEP, TABLE_PRECISION);
			return true;
		}
	}

	@Override
	public boolean resetCalibrationTable(int tableIdx) {
		// Clearing the block makes the following initialize fall back to the default CSV for this
		// group.
		clear();
		final boolean cOk = this.createEpromBlock(tableIdx).clear();
		return this.initialize() && cOk;
	}

	@Override
	public boolean reloadCalibration(int tableIdx) {
		final IEepromData block = this.createEpromBlock(tableIdx);
		short[] datas;
		if (block.read()) {
			datas = block.getData();
			fromCalibration[tableIdx] = true;
		} else {
			datas = new DefaultCalibrationValuesShort(
					new File(calibrationFileRoot, DEFAULT_CALIB_FILE_NAME + convertGroupToCh(tableIdx) + ".csv"))
							.getData();
			fromCalibration[tableIdx] = false;
		}
		this.linearizationTool[tableIdx] = new LinearizationTool(datas, TABLE_STEP, TABLE_PRECISION);
		return true;
	}

}
