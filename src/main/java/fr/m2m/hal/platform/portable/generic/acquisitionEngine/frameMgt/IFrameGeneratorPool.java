package fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt;

import fr.m2m.hal.platform.portable.generic.acquisitionEngine.HALOutOfMemoryException;

import java.nio.ByteBuffer;

/**
 * Interface used to allocate and flush at JVM level native direct byte buffer
 * container.
 */
public interface IFrameGeneratorPool {
	/**
	 * Initialize the frame size, if the frame size is not the same as previous frame then the container is flushed.
	 * @param frameSize the frame size.
	 */
	void initializeFrameSize(int frameSize);
	
	/**
	 * Get a new frame.
	 * @return the new frame.
	 * @throws HALOutOfMemoryException if no new native buffer can be allocated.
	 */
	ByteBuffer getNewFrame() throws HALOutOfMemoryException;
	
	/**
	 * Return the frame for "re"use.
	 * @param frame the frame given back.
	 */
	void setFrameAsAvailable(ByteBuffer frame);
	
	/**
	 * Clear the container.
	 */
	void clear();
	
	/**
	 * Get the size of the container.
	 * @return the size.
	 */
	int size();
	
	/**
	 * Get frame size.
	 * @return the frame size.
	 */
	int getFrameSize();
}
