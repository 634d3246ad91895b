/*
 * Lists the engine's run modes. isRecordingMode sets apart the three RECORDING modes, whose marked
 * frames reach the acquisition file, from the two visualization modes.
 */
package fr.m2m.hal;

/**
 * How the acquisition engine runs: visualization only, visualization with lossless frames, or a
 * recording (started paused, running, or of a single frame).
 */
public enum EAcquisitionMode {
	VISUALIZATION,
	VISUALIZATION_WITH_LOSSLESS,
	RECORDING,
	RECORDING_PAUSED,
	RECORDING_SNAPSHOT;

	/** True for the modes that write marked frames to the acquisition file. */
	public boolean isRecordingMode() {
		return this == RECORDING || this == RECORDING_PAUSED || this == RECORDING_SNAPSHOT;
	}
}
