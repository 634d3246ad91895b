/*
 * Serves conventional HT channel values through lookup tables, one per group of equally sized
 * consecutive channels. initialize loads every table from its default CSV, so each table is
 * flagged as default, and linearizeValue and getMaxValue map a channel to its group table. Calls
 * that would modify or reload tables throw UnsupportedOperationException.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

import fr.m2m.hal.exceptions.HALInternalException;

import java.io.File;

public class HardwareCalibrationHTConv implements IHardwareCalibrationChannel {

	private static String DEFAULT_CALIB_FILE_NAME = "convHT";

	private boolean initialized = false;

	private final LinearizationTool[] linearizationTool;

	private double[] cacheResult;

	private final boolean[] fromCalibration;

	private final double TABLE_STEP = 1;

	private final int groupCount;

	private final double TABLE_PRECISION = 1;

	public final File calibrationFileRoot;

	/**
	 * Total emission channels; the constructor requires it to be a multiple of groupCount so every
	 * group has the same size.
	 */
	private final int channelEmissionCount;

	public HardwareCalibrationHTConv(final int groupCount, final int channelEmissionCount,
			final File calibrationFileRoot) {
		super();
		this.calibrationFileRoot = calibrationFileRoot;
		this.groupCount = groupCount;
		this.linearizationTool = new LinearizationTool[groupCount];
		this.fromCalibration = new boolean[groupCount];
		this.channelEmissionCount = channelEmissionCount;
		if (channelEmissionCount % groupCount != 0) {
			throw new HALInternalException("ChannelCount must be divisible per groupCount !");
		}
	}

	@Override
	public boolean initialize() {
		for (int i = 0; i < this.linearizationTool.length; i++) {
			final DefaultCalibrationValuesShort dcvs = new DefaultCalibrationValuesShort(
					new File(calibrationFileRoot, DEFAULT_CALIB_FILE_NAME + convertGroupToCh(i) + ".csv"));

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

	/**
	 * With 8 channels and 2 groups each group holds 4, so group 1 starts at channel 5 and yields
	 * "_5-8", read as "convHT_5-8.csv"; with at most one channel the suffix is empty and the file
	 * is "convHT.csv".
	 */
	private String convertGroupToCh(int i) {
		if (this.channelEmissionCount <= 1) {
			return "";
		}
		int grpSize = this.channelEmissionCount / this.groupCount;
		int j = i * grpSize + 1;
		return "_" + j + "-" + (j + grpSize - 1);
	}

	/*-------------------------- For Linearisation ---------------------------- */

	private int getTableIdx(final int channelIdx) {
		// Consecutive channels share a table: with 8 channels in 2 groups, channel 5 gives 5 / 4 =
		// 1; indices at or above the channel count raise HALInternalException.
		int emissionPerGroup = channelEmissionCount / groupCount;
		if (channelIdx >= channelEmissionCount) {
			throw new HALInternalException("Invalid conventional channel \"" + channelIdx + "\"");
		} else {
			return channelIdx / emissionPerGroup;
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

	@Override
	public double linearizeValue(final int channelIdx, final double value) {
		final int callibTableIdx = getTableIdx(channelIdx);
		// The previous result array is passed back in; a positive second slot means the input lies
		// outside the table and is reported as an exception, otherwise the first slot is the
		// converted value.
		this.cacheResult = this.linearizationTool[callibTableIdx].getValueLinearized(value, cacheResult);
		if (cacheResult[1] > 0) {
			throw new HALInternalException(
					"Conv HT value out of calibration table! <channelIdx=" + channelIdx + ",value=" + value + ">");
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
		// The table is indexed by input in steps of 1, so an N-entry table covers 0 to N - 1.
		return (linearizationTool[callibTableIdx].getCalibrationTable().length - 1) * TABLE_STEP;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < linearizationTool.length; i++) {
			sb.append("conv HT #");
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

	/*-------------------------- For Calibration ---------------------------- */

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
