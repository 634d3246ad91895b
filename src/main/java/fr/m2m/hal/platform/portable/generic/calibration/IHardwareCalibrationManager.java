/*
 * Initialize, or confirm hasBeenInitialized, before checkCalibration runs against a firmware's
 * settings. After that, the linearize methods serve gain and tension requests, and the settings
 * receive the tables through the setters.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.ISettingsGeneratorPortable;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;

/**
 * The hardware calibration of a platform: its tables are read once, checked against the settings
 * of each firmware, then linearize the requested gains and tensions or go into the settings.
 */
public interface IHardwareCalibrationManager {

	boolean hasBeenInitialized();

	/** @return true when every table was read */
	boolean initialize();

	/** Throws HALInternalException listing every table that does not cover the ranges. */
	void checkCalibration(ISettingsGeneratorPortable settings);

	/**
	 * Conventional gain and HT are keyed by channel, while PA HT is keyed by group.
	 */
	double linearizeConvAnalogicGain(int channel, double gain);

	double linearizeConvHT(int channel, double value);

	double linearizePaHT(int group, double value);

	/**
	 * These two overloads are chosen at compile time by the declared type of the setter passed in.
	 */
	void configureLinearizationSettings(IChunkCalibrationPASetter setter);

	void configureLinearizationSettings(IChunkCalibrationConvSetter setter);
}
