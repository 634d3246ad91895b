/*
 * Gathers the figures of one acquisition setup into a single object and renders them as a text
 * report. The constructor walks parallel per-salvo arrays by index, builds one
 * SalvoAcquisitionInformation per salvo, and sums each salvo's durations into trigger-wide totals.
 * From those totals and the trigger it derives two limits: the frame trigger frequency that
 * storage can sustain, and a mechanical speed limit that applies only to coder-driven triggers.
 * All values are fixed at construction except the timer frequency, which is read from the trigger
 * each time it is asked for. toString formats everything in aligned columns, with a different
 * level of salvo detail depending on the salvo count.
 */
package fr.m2m.hal;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.settings.data.interfaces.ETriggerType;
import fr.m2m.hal.settings.data.interfaces.IGate;
import fr.m2m.hal.settings.data.interfaces.ITrigger;

public class AcquisitionInformation implements IAcquisitionInformationEx {

	/**
	 * Firmware-side frame size in bytes; printed in the report but not used in any computation
	 * here.
	 */
	private final int frameFwSize;
	/**
	 * Software-side frame size in bytes; getFrameSize returns it, so it is the size the storage
	 * frequency limit is based on.
	 */
	private final int frameSwSize;
	// Salvo
	private final ISalvoAcquisitionInformation[] salvoAcquisitionInformation;
	/**
	 * Sum of every salvo's duration at its maximum PRF, reported in µs.
	 */
	private final double triggerDurationAtFreqMax;
	private final double currentTriggerDuration;
	private final double storageSpeedMax;
	/**
	 * Highest frame trigger rate storage can absorb: storageSpeedMax * 1E6 / frame size, for
	 * example 100 * 1E6 / 50000 bytes = 2000 Hz.
	 */
	private final double storageFrameTriggerFreqMax;
	// Trigger
	private final ITrigger trigger;
	/**
	 * Stays 0 for CONTINUE and TIMER triggers; otherwise it holds coder steps per second at the
	 * current duration.
	 */
	private double mecanichalSpeedMax;
	
	/**
	 * Each array is read at indices 0 to countSalvoes-1, so any array shorter than countSalvoes
	 * throws ArrayIndexOutOfBoundsException and extra entries are ignored; a negative count throws
	 * NegativeArraySizeException, and a null trigger fails when its type is checked.
	 */
	public AcquisitionInformation(
			int            frameFwSize, 
			int            frameSwSize,
			int            countSalvoes,
			double         storageSpeedMax, 
			ITrigger       trigger, 
			int[]          shotCounts, 
			double[]       currentPrfShots,
			double[]       prfShotMaxes,
			double[]       durationsAtMaxFreq,
			double[]       currentDurations,
			double[]       samplingFrequencies,
			IGate[][]      gates,
			double[]       currentAverageIntensities, 
			double[]       averageIntensitiesAtMaxFreq,
			double[]       currentAverageIntensitiesMin, 
			double[]       currentAverageIntensitiesMax,
			double[]       averageIntensitiesAtMaxFreqMin, 
			double[]       averageIntensitiesAtMaxFreqMax,
			double[]       pulseWidthsNs,
			boolean[]      phasedArrays) {
	
		this.frameFwSize = frameFwSize;
		this.frameSwSize = frameSwSize;
		
		this.trigger = trigger;
		
		// The runtime array type is SalvoAcquisitionInformation[], so storing a different
		// ISalvoAcquisitionInformation implementation in it would throw ArrayStoreException.
		this.salvoAcquisitionInformation = new SalvoAcquisitionInformation[countSalvoes];
		this.storageSpeedMax = storageSpeedMax;
		double durationAtFreqMax = 0;
		double currentDuration = 0;
		// For two salvoes with current durations 120 and 80 µs the loop leaves currentDuration at
		// 200; with zero salvoes both totals stay 0.
		for (int i = 0; i < countSalvoes; i++) {
			this.salvoAcquisitionInformation[i] = createSalvoAcquisitionInformation(shotCounts[i], currentPrfShots[i], prfShotMaxes[i], durationsAtMaxFreq[i], currentDurations[i], samplingFrequencies[i], gates[i], currentAverageIntensities[i], averageIntensitiesAtMaxFreq[i], currentAverageIntensitiesMin[i], currentAverageIntensitiesMax[i], averageIntensitiesAtMaxFreqMin[i], averageIntensitiesAtMaxFreqMax[i], pulseWidthsNs[i], phasedArrays[i]);
			durationAtFreqMax += durationsAtMaxFreq[i];
			currentDuration += currentDurations[i];
		}
		this.triggerDurationAtFreqMax = durationAtFreqMax;
		this.currentTriggerDuration = currentDuration;

		// Must come after frameSwSize is assigned, because getFrameSize reads it; the division is
		// in double, so a zero frame size gives Infinity (or NaN if storageSpeedMax is also 0)
		// rather than an exception.
		this.storageFrameTriggerFreqMax = storageSpeedMax * 1E6 / getFrameSize();
		
		// Only triggers that are neither CONTINUE nor TIMER get a limit: a coder step of 10 over a
		// 200 µs total gives 10 / 200 * 1E6 = 50000 step/s; a zero total duration gives Infinity
		// here instead of throwing.
		if (trigger.getType() != ETriggerType.CONTINUE && trigger.getType() != ETriggerType.TIMER) {
			this.mecanichalSpeedMax = (double) trigger.getCoderStep() / currentDuration * 1E6;
		} else { 
			this.mecanichalSpeedMax = 0;
		}
	}

	/**
	 * Single creation point for salvo entries, called once per index from the constructor loop.
	 */
	private ISalvoAcquisitionInformation createSalvoAcquisitionInformation(int shotCount, double currentPRFShot, double prfMax, double durationAtFreqMax, double currentDuration, double samplingFrequency, IGate[] gates, double currentAverageIntensity, double averageIntensityAtFreqMax, double currentAverageIntensityMin, double currentAverageIntensityMax, double averageIntensityAtFreqMaxMin, double averageIntensityAtFreqMaxMax, double pulseWidth, boolean phasedArray) {
		return new SalvoAcquisitionInformation(shotCount, currentPRFShot, prfMax, durationAtFreqMax, currentDuration, samplingFrequency, gates, currentAverageIntensity, averageIntensityAtFreqMax, currentAverageIntensityMin, currentAverageIntensityMax, averageIntensityAtFreqMaxMin, averageIntensityAtFreqMaxMax, pulseWidth, phasedArray);
	}
	
	@Override
	public int getFrameSize() {
		// Frame size means the software size; the firmware size plays no part in it.
		return getFrameSwSize();
	}
	
	@Override
	public int getFrameFwSize() {
		return frameFwSize;
	}
	
	@Override
	public int getFrameSwSize() {
		return frameSwSize;
	}
	
	@Override
	public int getSalvoCount() {
		return salvoAcquisitionInformation.length;
	}
	
	@Override
	public ISalvoAcquisitionInformation getSalvoAcquisitonInformation(int salvoIndex) {
		return salvoAcquisitionInformation[salvoIndex];
	}
	
	public double getDurationAtMaxFreq() {
		return triggerDurationAtFreqMax;
	}

	public double getCurrentDuration() {
		return currentTriggerDuration;
	}
	
	public double getMechanicalSpeedMax() {
		return mecanichalSpeedMax; 
	}
	
	/**
	 * Asks the trigger on every call rather than returning a value fixed at construction.
	 */
	public double getCurrentTimerFrequency() {
		return trigger.getTimerFrequency();
	}

	private double getStorageSpeedMax() {
		return storageSpeedMax;
	}
	
	private double getStorageFrameTriggerFreqMax() {
		return storageFrameTriggerFreqMax;
	}
	
	@Override
	public String toString() {
		StringBuilder res = new StringBuilder();
		// The first format pads labels to 40 columns; the second pads to 37 because salvo lines
		// start with a three-space indent, so 3 + 37 puts every "=" at the same column.
		final String lineFormat1 = "%-40s = ";
		final String lineFormat2 = "%-37s = ";
		
		res.append(System.lineSeparator());
		res.append("----------------------------------------------------------------------------------------------");
		res.append(System.lineSeparator());
		res.append("Acquisition information:");
		res.append(System.lineSeparator());
		res.append(String.format(lineFormat1, "Frame size"));
		res.append(LogSettings.convertByteSizeToString(getFrameSize()));
		res.append("B");
		res.append(System.lineSeparator());
		res.append(String.format(lineFormat1, "Frame FW size"));
		res.append(LogSettings.convertByteSizeToString(getFrameFwSize()));
		res.append("B");
		res.append(System.lineSeparator());
		res.append(String.format(lineFormat1, "Frame SW size"));
		res.append(LogSettings.convertByteSizeToString(getFrameSwSize()));
		res.append("B");
		res.append(System.lineSeparator());
		res.append(System.lineSeparator());
		
		res.append(String.format(lineFormat1, "Trigger duration at max freq"));
		res.append(getDurationAtMaxFreq());
		res.append(" µs");
		res.append(System.lineSeparator());
		res.append(String.format(lineFormat1, "Trigger duration at current PRF"));
		res.append(getCurrentDuration());
		res.append(" µs");
		res.append(System.lineSeparator());
		res.append(String.format(lineFormat1, "Mechanical speed max"));
		res.append(getMechanicalSpeedMax());
		res.append(" step/s");
		res.append(System.lineSeparator());
		res.append(String.format(lineFormat1, "Current frame trigger freq"));
		// Reads the trigger directly, giving the same value as getCurrentTimerFrequency.
		res.append(trigger.getTimerFrequency());
		res.append(" Hz");
		res.append(System.lineSeparator());
		res.append(String.format(lineFormat1, "Storage Speed Max"));
		res.append(getStorageSpeedMax());
		res.append(" Mo/s");
		res.append(System.lineSeparator());
		res.append(String.format(lineFormat1, "Storage frame trigger max"));
		res.append(getStorageFrameTriggerFreqMax());
		res.append(" Hz");
		res.append(System.lineSeparator());
		res.append(System.lineSeparator());
		
		// With two or more salvoes each one gets a full block; with exactly one only PRF and
		// intensity lines are printed; with none the salvo section is skipped and only the closing
		// rule follows.
		if (getSalvoCount() > 1) {
			res.append(System.lineSeparator());
			res.append("Salvoes details:");
			res.append(System.lineSeparator());
			for (int salvoIndex = 0; salvoIndex < getSalvoCount(); salvoIndex++) {
				ISalvoAcquisitionInformation salvoAcqInfo = getSalvoAcquisitonInformation(salvoIndex);
				res.append("   ");
				res.append(String.format(lineFormat2, "Salvo id"));
				// Salvo ids are shown 1-based, so index 0 prints as 1.
				res.append(salvoIndex + 1);
				res.append(System.lineSeparator());
				res.append("   ");
				res.append(String.format(lineFormat2, "Shot count"));
				res.append(salvoAcqInfo.getShotCount());
				res.append(System.lineSeparator());
				res.append("   ");
				res.append(String.format(lineFormat2, "Current PRF Shot"));
				res.append(salvoAcqInfo.getCurrentPRFShot());
				res.append(" Hz");
				res.append(System.lineSeparator());
				res.append("   ");
				res.append(String.format(lineFormat2, "Current duration"));
				res.append(salvoAcqInfo.getCurrentDuration());
				res.append(" µs");
				res.append(System.lineSeparator());
				res.append("   ");
				res.append(String.format(lineFormat2, "PRF Shot max"));
				res.append(salvoAcqInfo.getPRFShotMax());
				res.append(" Hz");
				res.append(System.lineSeparator());
				res.append("   ");
				res.append(String.format(lineFormat2, "Duration at max freq"));
				res.append(salvoAcqInfo.getDurationAtMaxFreq());
				res.append(" µs");
				res.append(System.lineSeparator());
				res.append("   ");
				res.append(String.format(lineFormat2, "Pulser intensity max"));
				res.append(salvoAcqInfo.getCurrentAverageIntensity());
				res.append(" mA - Pulser8Ch [");
				res.append(salvoAcqInfo.getCurrentAverageIntensityMin());
				res.append(" mA; ");
				res.append(salvoAcqInfo.getCurrentAverageIntensityMax());
				res.append(" mA]");
				res.append(System.lineSeparator());
				res.append("   ");
				res.append(String.format(lineFormat2, "Pulser intensity max (at max freq)"));
				res.append(salvoAcqInfo.getAverageIntensityAtMaxFreq());
				res.append(" mA - Pulser8Ch [");
				res.append(salvoAcqInfo.getAverageIntensityAtMaxFreqMin());
				res.append(" mA; ");
				res.append(salvoAcqInfo.getAverageIntensityAtMaxFreqMax());
				res.append(" mA]");
				res.append(System.lineSeparator());
				res.append(System.lineSeparator());
			}
		} else if (getSalvoCount() == 1) {
			ISalvoAcquisitionInformation salvoAcqInfo = getSalvoAcquisitonInformation(0);
			res.append("   ");
			res.append(String.format(lineFormat2, "Current PRF Shot"));
			res.append(salvoAcqInfo.getCurrentPRFShot());
			res.append(" Hz");
			res.append(System.lineSeparator());
			res.append("   ");
			res.append(String.format(lineFormat2, "PRF Shot max"));
			res.append(salvoAcqInfo.getPRFShotMax());
			res.append(" Hz");
			res.append(System.lineSeparator());
			res.append("   ");
			res.append(String.format(lineFormat2, "Pulser intensity max"));
			res.append(salvoAcqInfo.getCurrentAverageIntensity());
			res.append(" mA - Pulser8Ch [");
			res.append(salvoAcqInfo.getCurrentAverageIntensityMin());
			res.append(" mA; ");
			res.append(salvoAcqInfo.getCurrentAverageIntensityMax());
			res.append(" mA]");
			res.append(System.lineSeparator());
			res.append("   ");
			res.append(String.format(lineFormat2, "Pulser intensity max (at max freq)"));
			res.append(salvoAcqInfo.getAverageIntensityAtMaxFreq());
			res.append(" mA - Pulser8Ch [");
			res.append(salvoAcqInfo.getAverageIntensityAtMaxFreqMin());
			res.append(" mA; ");
			res.append(salvoAcqInfo.getAverageIntensityAtMaxFreqMax());
			res.append(" mA]");
			res.append(System.lineSeparator());
		}
		
		res.append("----------------------------------------------------------------------------------------------");
		res.append(System.lineSeparator());
		
		return res.toString();
	}
}
