/*
 * Adds control of the lossless queue limit, which setFifoMaxFrameCount changes and
 * resetFifoMaxFrameCount resets. It also counts frames still to be recorded, frames processed, and
 * frames not yet processed.
 */
package fr.m2m.hal;

/**
 * The acquisition engine of a portable platform, with its frame queues.
 */
public interface IPlatformAcquisitionEngine extends IAcquisitionEngine {

	/** Above this many queued frames the lossless stream drops frames. */
	void setFifoMaxFrameCount(int maxFrameCount);

	void resetFifoMaxFrameCount();

	int getFrameToBeRecordedCount();

	int getLosslessFrameProcessedCount();

	int getLosslessFrameUnProcessedCount();
}
