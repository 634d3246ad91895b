/*
 * Reads frames either oldest first or newest only. Both extractions declare InterruptedException
 * because they wait, while dropFrame declares no interruption.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import java.nio.ByteBuffer;

/**
 * Read side of the ring buffer the device writes its lossless frames into.
 */
public interface IRingBuffer {

	boolean isInitialized();

	/** Copies the newest frame into frame and skips the older ones; waits for one. */
	void extractLastFrameAndDrop(ByteBuffer frame) throws InterruptedException;

	/** Copies the oldest frame into frame; waits for one. */
	void extractFrame(ByteBuffer frame) throws InterruptedException;

	/** Skips the oldest frame, if any. */
	void dropFrame();

	int getLosslessFrameCountAvailable();
}
