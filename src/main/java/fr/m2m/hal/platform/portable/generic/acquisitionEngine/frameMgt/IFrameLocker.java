package fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt;

import java.nio.ByteBuffer;

/**
 * Simple queue used to lock frame.
 *
 */
public interface IFrameLocker {
	/**
	 * Specifies whether this collection is empty.
	 * @return true if this collection is empty.
	 */
	boolean isEmpty();
	
	/**
	 * Get the frame.
	 * @return the frame.
	 */
	ByteBuffer get();
	
	/**
	 * Put a frame in the lock.
	 * @param frame the frame to put.
	 */
	void put(ByteBuffer frame);
	
	/**
	 * Clear lock.
	 */
	void clear();
}
