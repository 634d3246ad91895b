/*
 * Contract of a portable firmware's settings generator. configure and configurePartial change the
 * current settings held in the buffer, and updateSettings stamps the ids and sends them. The
 * getAcquisitionInformation and check overloads work on a full set, a single partial change or a
 * list of partial changes. The min, max and exists queries take a setting name as known to the
 * settings mapping, which updateSettingsMapping reloads.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.IAcquisitionInformationEx;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;

import java.io.File;
import java.util.List;

/**
 * Settings generator of a portable firmware: builds and updates the firmware settings buffer,
 * sends it to the device and computes the acquisition information a settings set implies.
 */
public interface ISettingsGeneratorPortable {

	/**
	 * The full settings set that the generator currently holds.
	 */
	IFullSettingsData getCurrentSettings();

	/**
	 * Replaces the whole current settings set.
	 */
	void configure(IFullSettingsData data);

	void configurePartial(IPartialSettingsGeneratorData data);

	/**
	 * Applies several partial changes in one call.
	 */
	void configurePartial(List<? extends IPartialSettingsGeneratorData> data);

	/**
	 * Stamps the settings ids into the buffer and sends it to the device.
	 */
	void updateSettings(short settingsMajorId, short settingsMinorId);

	/**
	 * Writes the current settings into the given folder.
	 */
	void exportSettings(File directory);

	/**
	 * Acquisition information of the current settings.
	 */
	IAcquisitionInformationEx getAcquisitionInformation();

	/**
	 * Works on the given full set rather than on the current one.
	 */
	IAcquisitionInformation getAcquisitionInformation(IFullSettingsData data);

	/**
	 * Acquisition information of the current settings with the partial change applied.
	 */
	IAcquisitionInformation getAcquisitionInformation(IPartialSettingsGeneratorData data);

	IAcquisitionInformation getAcquisitionInformation(List<? extends IPartialSettingsGeneratorData> data);

	/**
	 * Reloads the settings mapping (groups and settings files).
	 */
	void updateSettingsMapping();

	double getSettingMaxValue(String name);

	double getSettingMinValue(String name);

	boolean settingExists(String name);

	/**
	 * Throws HALSettingsGeneratorDataInvalidException when the full set is rejected.
	 */
	void checkFullSettingConfiguration(IFullSettingsData data) throws HALSettingsGeneratorDataInvalidException;

	/**
	 * Checks one partial change against the given full set.
	 */
	void checkPartialSettingConfiguration(IFullSettingsData data, IPartialSettingsGeneratorData partial)
			throws HALSettingsGeneratorDataInvalidException;

	void checkPartialSettingConfiguration(IFullSettingsData data, List<? extends IPartialSettingsGeneratorData> partials)
			throws HALSettingsGeneratorDataInvalidException;
}
