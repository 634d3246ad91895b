/*
 * Keeps one LinearizationTool per group, built from that group's EEPROM block when it reads
 * successfully and otherwise from a default CSV file under the calibration root; fromCalibration
 * records which source each group used. initialize must run before configureLinearizationSettings
 * or getCalibrationTableData, since both dereference the tools. Persistent writes and resets clear
 * every group, change one block, then re-run initialize for all groups, while reloadCalibration
 * rebuilds a single group. Subclasses supply the EEPROM block for each group.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

import fr.m2m.hal.platform.portable.generic.calibration.eeprom.IEepromData;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationConvSetter;

import java.io.File;

public abstract class HardwareCalibrationGainConv implements IHardwareCalibrationConv {
	/* Default calibration file prefix name. */
	public static String DEFAULT_CALIB_FILE_NAME = "convGain_db2lin_";
	private static String NEUTRAL_FILE_NAME = "convGain_neutre";
	
	/* Default table step. */
	private final double TABLE_STEP = 10;
	
	/* Default table precision. */
	private final double TABLE_PRECISION = 10;
	
	/* Calibration file root. */
	public final File calibrationFileRoot;
	
	/* Neutral table File. */
	public File neutralTableFile;
	
	/* Linearization tool used for each group. */
	public final LinearizationTool[] linearizationTool;
	
	/* Has been initialized. */
	public boolean initialized = false;
	
	/* Data comes from default or calibration. */
	public final boolean[] fromCalibration;
	
	/**
	 * Constructor.
	 * @param groupCount the group count.
	 * @param calibrationFileRoot the calibration file root.
	 */
	public HardwareCalibrationGainConv(int groupCount, File calibrationFileRoot) {
		this.calibrationFileRoot = calibrationFileRoot;
		fromCalibration = new boolean[groupCount];
		linearizationTool = new LinearizationTool[groupCount];
		neutralTableFile = new File(calibrationFileRoot, NEUTRAL_FILE_NAME + ".csv");
	}
	
	public abstract IEepromData createEpromBlock(int poolId);
	
	@Override
	public boolean initialize() {
		for (int i = 0;i < linearizationTool.length;i++) {
			short[] data;
			IEepromData block = createEpromBlock(i);
			
			if (block.read()) {
				data = block.getData();
				fromCalibration[i] = true;
			} else {
				 // The default file name pairs channels per group, e.g. group 1 reads
				 // convGain_db2lin_3-4.csv.
				 data = new DefaultCalibrationValuesShort(
						new File(calibrationFileRoot, DEFAULT_CALIB_FILE_NAME + convertGroupToCh(i) + ".csv"))
						.getData();
				 fromCalibration[i] = false;
			}
			
			linearizationTool[i] = 
					new LinearizationTool(data, TABLE_STEP, TABLE_PRECISION);
		}
		
		initialized = true;
		return initialized;
	}
	
	@Override
	public boolean hasBeenInitialized() {
		return initialized;
	}
	
	/**
	 * Nulls every tool and flag; the callers re-run initialize afterwards to rebuild them.
	 */
	private void clear() {
		initialized = false;
		for (int i = 0;i < linearizationTool.length;i++) {
			linearizationTool[i] = null;
			fromCalibration[i] = false;
		}
	}
	
	/**
	 * Maps group n to channels 2n+1 and 2n+2: group 0 gives "1-2", group 2 gives "5-6".
	 */
	public String convertGroupToCh(int groupId) {
		groupId = groupId * 2 + 1;
		return groupId + "-" + (groupId + 1);
	}
	
	@Override
	public void configureLinearizationSettings(IChunkCalibrationConvSetter setter) {
		for (int groupId = 0;groupId < linearizationTool.length;groupId++) {
			short[] calibrationTable = linearizationTool[groupId].getCalibrationTable();
			int count;
			int nextI;
			
			// copy calibration table to settings!
			
			for (nextI = 0;nextI < calibrationTable.length;nextI++) {
				// Each group's table is first copied into the setter slot by slot.
				setter.set_staticParam_conv_gain_value(groupId, nextI, calibrationTable[nextI]);
			}
			
			// duplicate last value until the end.
			
			for (count = setter.count_staticParam_conv_gain_values(groupId); nextI < count; nextI++) {
				// Pads with the last entry: a 41-value table and a count of 64 repeat value 40 in
				// slots 41 to 63. When the count is not larger than the table, this loop never
				// runs.
				setter.set_staticParam_conv_gain_value(groupId, nextI, calibrationTable[calibrationTable.length-1]);
			}
		}
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (int groupId = 0;groupId < linearizationTool.length;groupId++) {
			builder.append("conv gain (db2lin) #").append(groupId);
			builder.append(fromCalibration[groupId] ? " [CALIB]" : " [DEFAULT]");
			builder.append(" = {");
			
			// Tools are null between clear and initialize, so such a group prints as empty braces.
			if (linearizationTool[groupId] != null) {
				for (short value : linearizationTool[groupId].getCalibrationTable()) {
					builder.append(" ").append(value);
				}
			}
			
			builder.append(" }\n");
		}
		
		return builder.toString();
	}
	
	@Override
	public boolean hasCalibration(int poolId) {
		return fromCalibration[poolId];
	}
	
	@Override
	public boolean setCalibrationTableData(int poolId, double[] calibrationTable, boolean persist, double refForLinearization) {
		// Persist path: all groups are cleared, the new table is linearized and written to this
		// group's block, then initialize reloads every group from EEPROM or defaults. The tool
		// built here is replaced by that reload, and the result is true only if both the write and
		// the reload succeed.
		if (persist) {
			clear();
			IEepromData block = createEpromBlock(poolId);
			
			linearizationTool[poolId] = 
					new LinearizationTool(calibrationTable, TABLE_STEP, TABLE_PRECISION);
			
			boolean isWritten = block.write(
							linearizationTool[poolId]
									.linearizeTableConv(calibrationTable, refForLinearization, neutralTableFile, true));
			return initialize() && isWritten;
		} else {
			// The non-persist path linearizes a clone with the existing tool, so the caller's
			// array is not passed in. The returned table is not stored, and the group is marked as
			// not from calibration.
			linearizationTool[poolId].linearizeTableConv(calibrationTable.clone(), refForLinearization, neutralTableFile, true);
			fromCalibration[poolId] = false;
			return true;
		}
		
	}
	
	@Override
	public short[] getCalibrationTableData(int poolId) {
		return linearizationTool[poolId].getCalibrationTable();
	}
	
	public boolean resetCalibrationTable(int poolId) {
		clear();
		
		IEepromData block = createEpromBlock(poolId);
		// Clears the block, then re-initializes all groups, so this group falls back to its
		// default CSV whenever the cleared block no longer reads.
		boolean isCleared = block.clear();
		return initialize() && isCleared;
	}
	
	/**
	 * Rebuilds only this group, unlike reset and the persist path, and reports true whenever it
	 * returns; a missing default file throws instead.
	 */
	public boolean reloadCalibration(int poolId) {
		short[] data;
		IEepromData block = createEpromBlock(poolId);
		
		if (block.read()) {
			data = block.getData();
			fromCalibration[poolId] = true;
		} else {
			data = new DefaultCalibrationValuesShort(
					new File(calibrationFileRoot, DEFAULT_CALIB_FILE_NAME + convertGroupToCh(poolId) + ".csv"))
					.getData();
			fromCalibration[poolId] = false;
		}
		
		linearizationTool[poolId] = 
				new LinearizationTool(data, TABLE_STEP, TABLE_PRECISION);
		return true;
	}
}
