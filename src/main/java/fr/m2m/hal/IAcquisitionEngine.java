/*
 * Declares the engine's life cycle and its two lock-and-release paths. A caller starts in a mode,
 * locks the latest visualization frame or the oldest lossless frame, reads it through the
 * locked-frame getters, and unlocks it. A lossless frame marked while it is locked reaches the
 * acquisition file on release. That file is later saved into a data entry or deleted. Pause,
 * resume, external events and an auto-stop condition steer a recording in between.
 */
package fr.m2m.hal;

import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.resources.IImpactDataEntry;

import java.util.List;

/**
 * The acquisition engine: starts the device in a mode, hands out the latest visualization frame
 * and the lossless frames, and records the marked ones into an acquisition file.
 */
public interface IAcquisitionEngine {

	/** What the device's external pause/resume input asked since the last poll. */
	enum EAcquisitionEvent {
		/**
		 * getExternalAcquisitionEvent returns NoEvent when the input asked nothing since the
		 * previous poll.
		 */
		NoEvent,
		PauseEvent,
		ResumeEvent
	}

	/** Starts in a mode; a stopped recording that was neither saved nor deleted is continued. */
	void start(EAcquisitionMode mode);

	void stop();

	void pause();

	void resume();

	boolean isStarted();

	boolean isPaused();

	EAcquisitionMode getCurrentMode();

	EAcquisitionStatus checkAcquisitionStatus();

	boolean hasDataReady();

	/** Fires one software trigger. */
	boolean doOneTrigger();

	/** The latest visualization frame, or null (then the lock is already released). */
	IFrame lockVisualizationData();

	void unlockVisualizationData();

	/**
	 * This getter and the two after it describe the frame taken by the last lockVisualizationData,
	 * so they are called between the lock and its unlock.
	 */
	int getVisualizationLockedFrameId();

	IFrameInfo getVisualizationLockedFrameInfo();

	IFrameExtractor getVisualizationLockedFrameExtractor();

	/** The oldest processed lossless frame, or null (then the lock is already released). */
	IFrame lockLosslessFrame();

	/** Releases the lossless frame; a marked one goes to the acquisition file. */
	void unlockLosslessFrame();

	int getLosslessLockedFrameId();

	IFrameInfo getLosslessLockedFrameInfo();

	IFrameExtractor getLosslessLockedFrameExtractor();

	/**
	 * Call this between lockLosslessFrame and unlockLosslessFrame; the unlock is what writes the
	 * marked frame.
	 */
	void markLosslessLockedFrameIdToRecording();

	void removeFramesFromRecording(List<Integer> frameIds);

	int getLosslessFrameAvailableCount();

	int getLosslessFrameAvailableCountMax();

	boolean acquisitionFileExists();

	/** Ends the recording and copies the acquisition file (and its peak files) into the data entry. */
	void saveAcquisitionFile(IImpactDataEntry impactDataEntry);

	/**
	 * After this, start has no unsaved recording left to continue, so a later recording begins
	 * afresh.
	 */
	void deleteAcquisitionFile();

	void enableExternalAcquisitionEvents(boolean enabled);

	EAcquisitionEvent getExternalAcquisitionEvent();

	/**
	 * The condition is polled at each lossless frame lock.
	 */
	void configureAutoStopCondition(IAutoStopCondition autoStopCondition);

	void clearAutoStopCondition();

	boolean isRecordStoppedAutomatically();

	/** Keeps the peak files open between recorded frames until stopPeakRecording. */
	void startPeakRecording();

	void stopPeakRecording();
}
