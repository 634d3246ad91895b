/*
 * Adds the firmware and software parts of the frame size and the timer's current frequency and
 * durations.
 */
package fr.m2m.hal;

/**
 * Acquisition information with the firmware and software frame sizes and the trigger timing.
 */
public interface IAcquisitionInformationEx extends IAcquisitionInformation {

	int getFrameFwSize();

	int getFrameSwSize();

	double getCurrentTimerFrequency();

	double getDurationAtMaxFreq();

	double getCurrentDuration();
}
