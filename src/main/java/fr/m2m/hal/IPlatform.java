/*
 * Declares everything a caller does with one device, stage by stage. It is described, one firmware
 * at a time is chosen and opened, full or partial settings are sent and their effects read, the
 * acquisition engine is run, and then coders, IO, monitoring and calibration are used. The shown
 * caller keeps the order selectFirmware, openFirmware, configure, getAcquisitionInformation,
 * acquisition, closeFirmware, dispose. The frame services it extends work on recorded data entries
 * without any of this state.
 */
package fr.m2m.hal;

import fr.cea.impact.util.VersionTools;
import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformConnection;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.ISettingsGeneratorPortable;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;

import java.io.File;
import java.util.List;

/**
 * One portable acquisition device, as the builder creates it: its description, its firmwares,
 * its settings, its acquisition engine, coders and IO, and the services on recorded data.
 */
public interface IPlatform extends IPlatformFrameServices {

	EnumPlatform getPlatform();

	boolean isSwVersionIdCompatible(VersionTools.VersionId swVersionId);

	/** The serial number of the device. */
	String getSN();

	boolean isEmulationMode();

	/** The limits of the device, from its platform.properties and its identification. */
	IPlatformProperties getProperties();

	/**
	 * With MUX_AUTO passed to the builder, this is the multiplexer taken from the hardware
	 * identification.
	 */
	EnumMuxUS getMuxUS();

	/** Free bytes where recordings are written. */
	long getStorageFreeSpace();

	// Firmwares

	boolean isFirmwareAvailable(EnumFirmwareCategory fwCategory);

	IHALFirmwareProperties getFirmwareProperties(EnumFirmwareCategory fwCategory);

	/** The planning tools of a firmware, e.g. the TFM area computations. */
	IHALFirmwareTools getFirmwareTools(EnumFirmwareCategory fwCategory);

	/** Of the selected firmware. */
	IHALFirmwareProperties getFirmwareProperties();

	/** Of the selected firmware. */
	IHALFirmwareTools getFirmwareTools();

	/** Selects the firmware of a category and finds its flash slot; one at a time. */
	void selectFirmware(EnumFirmwareCategory fwCategory);

	/**
	 * The category-less getFirmwareProperties and getFirmwareTools refer to the selection that
	 * this releases.
	 */
	void unselectFirmware();

	/** Opens the device session on the selected firmware. */
	void openFirmware();

	/**
	 * Ends the session that openFirmware began; the example does this before reading its saved
	 * data entry back.
	 */
	void closeFirmware();

	boolean isFirmwareSelected();

	boolean isFirmwareOpened();

	EnumFirmwareCategory getFirmwareCategory();

	// Settings of the selected firmware

	void configure(IFullSettingsData data);

	/**
	 * The partial forms take one change or a list of them; checkPartialSettingConfiguration checks
	 * the same data against a full settings set.
	 */
	void configurePartial(IPartialSettingsGeneratorData settings);

	void configurePartial(List<? extends IPartialSettingsGeneratorData> settingsList);

	/**
	 * The check methods report invalid settings by throwing
	 * HALSettingsGeneratorDataInvalidException.
	 */
	void checkFullSettingConfiguration(IFullSettingsData fullSettings) throws HALSettingsGeneratorDataInvalidException;

	void checkPartialSettingConfiguration(IFullSettingsData fullSettings, IPartialSettingsGeneratorData partialData)
			throws HALSettingsGeneratorDataInvalidException;

	void checkPartialSettingConfiguration(IFullSettingsData fullSettings,
			List<? extends IPartialSettingsGeneratorData> partialDataList) throws HALSettingsGeneratorDataInvalidException;

	IFullSettingsData getCurrentSettings();

	/** The settings generator of the selected firmware, as the platform drives it. */
	ISettingsGeneratorPortable getSettingsGenerator();

	/** What the current settings imply: frame size, salvo timings and intensities. */
	IAcquisitionInformationEx getAcquisitionInformation();

	/**
	 * These overloads work on the given settings rather than the current ones, and they return the
	 * base interface, without the firmware and software frame sizes of
	 * getAcquisitionInformation().
	 */
	IAcquisitionInformation getAcquisitionInformation(IFullSettingsData settings);

	IAcquisitionInformation getAcquisitionInformation(IPartialSettingsGeneratorData settings);

	IAcquisitionInformation getAcquisitionInformation(List<? extends IPartialSettingsGeneratorData> settingsList);

	/** What settings would imply on the firmware of a category, selected or not. */
	IAcquisitionInformation getAcquisitionInformation(EnumFirmwareCategory fwCategory, IFullSettingsData settings);

	/** Writes the settings buffer and its descriptions into a folder. */
	void exportSettings(File file);

	/**
	 * The bounds and existence lookups share a setting id string; settingExists tells whether an
	 * id is known before its bounds are asked for.
	 */
	double getSettingMaxValue(String settingId);

	double getSettingMinValue(String settingId);

	boolean settingExists(String settingId);

	/** Reloads the calibration and the settings mapping, then resends the settings if open. */
	void updateSettingsMapping();

	// Acquisition

	IPlatformAcquisitionEngine getAcquisitionEngine();

	/**
	 * The rates described by IPerformanceData, which read 0 until a first measuring window has
	 * passed.
	 */
	IPerformanceData getPerformanceData();

	/** The device's timer, in its ticks. */
	int getHardwareTimestamp();

	/** Writes the last displayed frame into a folder; importAllBuffers shows it until the next stop. */
	void exportAllBuffers(File folder);

	void importAllBuffers(File folder);

	void exportVisualizationDataWithInfo(File folder);

	// Coders and IO

	void resetAllCoders();

	/**
	 * Returns whether the reset succeeded, unlike resetAllCoders.
	 */
	boolean resetCoder(int channel);

	/**
	 * index selects the coder and value is the amount; each call returns whether it succeeded.
	 */
	boolean incrementCoderValue(int index, int value);

	boolean decrementCoderValue(int index, int value);

	/** Fills values when its length is the coder count, else returns a new array. */
	int[] getCoderValues(int[] values);

	int getCoderValue(int index);

	void setCoderValue(int index, int coderValue);

	void setCoderValues(int[] values);

	IIOManager getIOManager();

	// Monitoring

	/** Samples the hardware probes into a CSV file of logDirectory (none when null). */
	void startHardwareMonitoring(File logDirectory, int timeoutMS);

	boolean isHardwareMonitoringRunning();

	void stopHardwareMonitoring();

	/** Logs the lossless stream figures every timeoutMs into HM_StreamLossless.log of a folder. */
	void startHardwarePerformanceMonitoring(File logDirectory, int timeoutMs);

	boolean isHardwarePerformanceMonitoringRunning();

	void stopHardwarePerformanceMonitoring();

	/** The hardware calibration tables and the calibration date. */
	ICalibrationManager getCalibrationManager();

	IPlatformConnection getPlatformConnnection();

	/** Makes the native library crash the process (a developer hook). */
	void generateNativeCrash();

	/** Ends the platform: shortcuts, hardware-control client, processing library. */
	void dispose();
}
