/*
 * Holds the fixed figures of one salvo: shot count, current and maximum PRF, durations, sampling
 * frequency, pulse width, phased-array flag, and average pulser intensities with their minimum and
 * maximum bounds. AcquisitionInformation creates one per salvo and reads these values back through
 * the getters. Nothing is computed here except the gate lookup, which searches the stored gate
 * array by id.
 */
package fr.m2m.hal;

import fr.m2m.hal.settings.data.interfaces.IGate;

import java.util.Arrays;

public class SalvoAcquisitionInformation implements ISalvoAcquisitionInformation {
	

	private final int shotCount;
	private final double currentPrfShot;
	private final double prfShotMax;
	private final double durationAtMaxFreq;
	private final double currentDuration;
	private final double samplingFrequency;
	/**
	 * The array passed to the constructor is kept as given, not copied, so later changes to it are
	 * visible through getGate.
	 */
	private final IGate[] gates;
	private final double currentAverageIntensity;
	private final double averageIntensityAtMaxFreq;
	/**
	 * The four intensity bound fields are public as well as exposed through getters; being final,
	 * they cannot be reassigned from outside.
	 */
	public final double currentAverageIntensityMin;
	public final double currentAverageIntensityMax; 
	public final double averageIntensityAtMaxFreqMin; 
	public final double averageIntensityAtMaxFreqMax; 
	/**
	 * Stored in nanoseconds; getPulseWidth returns it without converting the unit.
	 */
	private final double pulseWidthNs;
	private final boolean phasedArray;
	
	public SalvoAcquisitionInformation(int shotCount, double currentPrfShot, double prfShotMax, double durationAtMaxFreq, double currentDuration, double samplingFrequency, IGate[] gates, double currentAverageIntensity, double averageIntensityAtMaxFreq, double currentAverageIntensityMin, double currentAverageIntensityMax, double averageIntensityAtMaxFreqMin, double averageIntensityAtMaxFreqMax, double pulseWidthNs, boolean phasedArray) {
		this.shotCount = shotCount;
		this.currentPrfShot = currentPrfShot;
		this.prfShotMax = prfShotMax;
		this.durationAtMaxFreq = durationAtMaxFreq;
		this.currentDuration = currentDuration;
		this.samplingFrequency = samplingFrequency;
		this.gates = gates;
		this.currentAverageIntensity = currentAverageIntensity;
		this.averageIntensityAtMaxFreq = averageIntensityAtMaxFreq;
		this.pulseWidthNs = pulseWidthNs;
		this.currentAverageIntensityMin = currentAverageIntensityMin;
		this.currentAverageIntensityMax = currentAverageIntensityMax;
		this.averageIntensityAtMaxFreqMin = averageIntensityAtMaxFreqMin;
		this.averageIntensityAtMaxFreqMax = averageIntensityAtMaxFreqMax;
		this.phasedArray = phasedArray;
	}
	
	@Override
	public boolean isPhasedArray() {
		return phasedArray;
	}
	
	@Override
	public int getShotCount() {
		return shotCount;
	}
	
	@Override
	public double getCurrentPRFShot() {
		return currentPrfShot;
	}
	
	@Override
	public double getPRFShotMax() {
		return prfShotMax;
	}
	
	@Override
	public double getDurationAtMaxFreq() {
		return durationAtMaxFreq;
	}

	@Override
	public double getCurrentDuration() {
		return currentDuration;
	}

	@Override
	public double getSamplingFrequency() {
		return samplingFrequency;
	}
	
	@Override
	public IGate getGate(int id) {
		// Linear search through the gates; returns null when no gate has the id, and with
		// duplicate ids findAny does not promise which match comes back; a null array or null
		// element throws NullPointerException.
		return Arrays.stream(gates).filter(gate -> gate.getId() == id).findAny().orElse(null);
	}
	
	@Override
	public double getCurrentAverageIntensity() {
		return currentAverageIntensity;
	}
	
	@Override
	public double getAverageIntensityAtMaxFreq() {
		return averageIntensityAtMaxFreq;
	}
	
	@Override
	public double getPulseWidth() {
		return pulseWidthNs;
	}
	
	@Override
	public double getCurrentAverageIntensityMin() {
		return currentAverageIntensityMin;
	}
	
	@Override
	public double getCurrentAverageIntensityMax() {
		return currentAverageIntensityMax;
	}
	
	@Override
	public double getAverageIntensityAtMaxFreqMin() {
		return averageIntensityAtMaxFreqMin;
	}
	
	@Override
	public double getAverageIntensityAtMaxFreqMax() {
		return averageIntensityAtMaxFreqMax;
	}

}
