/*
 * Holds read-only figures for one salvo, taken by index from IAcquisitionInformation. Durations
 * and intensities come both at the current PRF and at the maximum PRF, and intensities also come
 * with min and max bounds.
 */
package fr.m2m.hal;

import fr.m2m.hal.settings.data.interfaces.IGate;

/**
 * Figures of one salvo: shots, PRF, durations (µs), sampling frequency, gates, pulser intensities
 * (mA) and pulse width (ns).
 */
public interface ISalvoAcquisitionInformation {

	boolean isPhasedArray();

	int getShotCount();

	double getCurrentPRFShot();

	double getPRFShotMax();

	double getDurationAtMaxFreq();

	double getCurrentDuration();

	double getSamplingFrequency();

	IGate getGate(int id);

	double getCurrentAverageIntensity();

	double getAverageIntensityAtMaxFreq();

	double getPulseWidth();

	double getCurrentAverageIntensityMin();

	double getCurrentAverageIntensityMax();

	double getAverageIntensityAtMaxFreqMin();

	double getAverageIntensityAtMaxFreqMax();
}
