package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

/**
 * Memory and frame queue pressure of the acquisition engine.
 */
public interface IHealthMonitor {

	/** Free memory is under the reserve. */
	boolean memoryOverloadDetected();

	/** A native buffer of bufferSize bytes keeps free memory above the reserve. */
	boolean canAllocateNativeBuffer(int bufferSize);

	/** The frame queues are over their limits: the lossless stream drops frames. */
	boolean streamOverloadDetected();
}
