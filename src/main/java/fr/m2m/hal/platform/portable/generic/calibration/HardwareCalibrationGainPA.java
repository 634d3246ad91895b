/*
 * Holds the single power-amplifier gain table and pushes it into a firmware settings setter.
 * initialize loads the table from the EEPROM block, or from "paGain.csv" when the block cannot be
 * read; configureLinearizationSettings then copies it into the setter's gain parameters. Every
 * table operation accepts only index 0. The double-array setter turns raw measurements into a
 * table through LinearizationTool.linearizeTablePA, using a target maximum power and the neutral
 * CSV, before storing or writing it.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.IEepromData;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;

import java.io.File;

public abstract class HardwareCalibrationGainPA implements IHardwareCalibrationPA {

	public static String DEFAULT_CALIB_FILE_NAME = "paGain";
	private static String NEUTRAL_FILE_NAME = "paGain_neutre";

	public boolean initialized = false;

	public short[] data;

	public boolean fromCalibration;

	private final double TABLE_STEP = 10;

	private final double TABLE_PRECISION = 10;

	public final File calibrationFileRoot;

	/**
	 * Neutral table file "paGain_neutre.csv" under the calibration root, handed to
	 * linearizeTablePA.
	 */
	public final File neutralFile;

	public HardwareCalibrationGainPA(final File calibrationFileRoot) {
		super();
		this.calibrationFileRoot = calibrationFileRoot;
		this.neutralFile = new File(calibrationFileRoot, NEUTRAL_FILE_NAME + ".csv");
	}

	/**
	 * Creates the EEPROM block holding the PA gain calibration table.
	 * 
	 * @return
	 */
	public abstract IEepromData createEpromBlock();

	@Override
	public boolean initialize() {
		final IEepromData block = this.createEpromBlock();
		if (block.read()) {
			data = block.getData();
			fromCalibration = true;
		} else {
			data = new DefaultCalibrationValuesShort(new File(calibrationFileRoot, DEFAULT_CALIB_FILE_NAME + ".csv"))
					.getData();
			fromCalibration = false;
		}

		this.initialized = true;
		return initialized;
	}

	@Override
	public boolean hasBeenInitialized() {
		return initialized;
	}

	@Override
	public void configureLinearizationSettings(IChunkCalibrationPASetter paSetter) {

		int cpt = 0;
		final int gainParamCount = paSetter.count_staticParam_pa_gain_values();

		// Only as many values as both the setter and the table hold are copied directly; with 5
		// parameters and a 3-entry table, parameters 0 to 2 get data[0] to data[2], and parameters
		// 3 and 4 both get data[2].
		final int dataCount = Math.min(gainParamCount, data.length);

		while (cpt < dataCount) {
			paSetter.set_staticParam_pa_gain_value(cpt, data[cpt]);
			cpt++;
		}

		// Remaining parameters are filled with the last table value
		if (cpt < gainParamCount) {
			while (cpt < gainParamCount) {
				paSetter.set_staticParam_pa_gain_value(cpt, data[dataCount - 1]);
				cpt++;
			}
		}
	}

	/**
	 * Resets to an uninitialized state with no table, so toString prints an empty set until
	 * initialize runs again.
	 */
	public void clear() {
		this.initialized = false;
		this.fromCalibration = false;
		this.data = null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("pa gain ");
		sb.append(fromCalibration ? "[CALIB]" : "[DEFAULT]");
		sb.append(" = {");
		if (data != null) {
			for (short d : data) {
				sb.append(" ");
				sb.append(d);
			}
		}
		sb.append(" }");
		return sb.toString();
	}

	@Override
	public boolean hasCalibration(int tableIdx) {
		return fromCalibration;
	}

	@Override
	public short[] getCalibrationTableData(int tableIdx) {
		if (tableIdx != 0)
			throw new HALInvalidValueException("groupIdx", tableIdx);
		return data;
	}

	@Override
	public boolean resetCalibrationTable(int tableIdx) {
		if (tableIdx != 0)
			throw new HALInvalidValueException("groupIdx", tableIdx);
		clear();
		final boolean cOk = this.createEpromBlock().clear();
		return this.initialize() && cOk;
	}

	@Override
	public boolean setCalibrationTableData(int tableIdx, short[] rawData, boolean saveOnEeprom) {
		if (tableIdx != 0)
			throw new HALInvalidValueException("groupIdx", tableIdx);
		if (saveOnEeprom) {
			clear();
			boolean wOk = this.createEpromBlock().write(rawData);
			return this.initialize() && wOk;
		} else {
			// Without saving, the clone keeps the caller's array separate from the stored table,
			// which is marked as default.
			data = rawData.clone();
			fromCalibration = false;
			return true;
		}
	}

	@Override
	public boolean reloadCalibration(int tableIdx) {
		// Goes back to the EEPROM block or CSV each time, dropping any unsaved in-memory table.
		clear();
		return this.initialize();
	}

	@Override
	public boolean setCalibrationTableData(int tableIdx, double[] rawData, boolean saveOnEeprom,
			final double pmaxAbsoluteTarget) {
		if (tableIdx != 0)
			throw new HALInvalidValueException("groupIdx", tableIdx);
		if (saveOnEeprom) {
			clear();

			// The block receives the linearized table rather than the raw measurements; initialize
			// then reads it back so data matches what the block holds.
			LinearizationTool tooler = new LinearizationTool(rawData, TABLE_STEP, TABLE_PRECISION);

			boolean wOk = this.createEpromBlock()
					.write(tooler.linearizeTablePA(rawData, pmaxAbsoluteTarget, neutralFile, false));
			return this.initialize() && wOk;
		} else {

			LinearizationTool tooler = new LinearizationTool(rawData, TABLE_STEP, TABLE_PRECISION);
			data = tooler.linearizeTablePA(rawData.clone(), pmaxAbsoluteTarget, neutralFile, false);
			fromCalibration = false;
			return true;
		}
	}

}
