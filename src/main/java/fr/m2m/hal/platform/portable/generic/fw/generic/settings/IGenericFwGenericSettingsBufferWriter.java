/*
 * Declares a settings buffer writer that maps settings and fills defaults, and exports them to a
 * file with or without calibration and EEPROM data. It also writes the raw buffer and answers
 * per-key queries for existence and value range.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public interface IGenericFwGenericSettingsBufferWriter
{
	abstract void updateSettingsMapping();
	abstract void initializeWithDefaultValues(int EEPROMAddr);
	
	public void exportSettings(File path, boolean includeCalibrationAndEEPROM) throws IOException; 
	public void exportSettingsOld(File path, boolean includeCalibrationAndEEPROM) throws IOException;
	
	public void writeBuffer(File path) throws IOException;
	
	public ByteBuffer getBuff();
	
	public double getSettingMaxValue(String key);
	public double getSettingMinValue(String key);
	public boolean settingExists(String key);
}
