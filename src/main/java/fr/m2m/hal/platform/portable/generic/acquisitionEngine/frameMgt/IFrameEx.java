package fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt;

import fr.m2m.hal.IFrame;

import java.nio.ByteBuffer;

/**
 * Interface used to manage a frame.
 *
 */
public interface IFrameEx extends IFrame {	
	/**
	 * Move the frame from this frame to the "IFrameEx" in parameter.
	 * @param frameEx the frame destination.
	 */
	void moveFrameTo(IFrameEx frameEx);
	
	/**
	 * Move the frame from this frame to the frame pool in parameter.
	 * @param framePool the frame pool destination.
	 */
	void moveFrameTo(IFramePool framePool);
	
	/**
	 * Release frame.
	 */
	void releaseFrame();
	
	/**
	 * Get the frame.
	 * @return the frame.
	 */
	ByteBuffer getFrame();
	
	/**
	 * Set the frame.
	 * @param frame the frame data.
	 * @param mustBeReleased if the frame must be release ({@link IFrameGeneratorPool} when releaseFrame method is called.
	 */
	void setFrame(ByteBuffer frame, boolean mustBeReleased);
}
