/*
 * Wraps a single ByteBuffer with a flag saying whether it came from the generator pool. Releasing
 * returns a flagged buffer to that pool. Moving hands the buffer on and leaves this frame empty
 * without returning it.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt;

import java.nio.ByteBuffer;

/**
 * Frame structure.
 */
public class Frame implements IFrameEx {
	private ByteBuffer frame;
	private final IFrameGeneratorPool frameGeneratorPool;
	private boolean mustBeReleased;
	
	/**
	 * Constructor.
	 * @param frameGeneratorPool the pool released frames are returned to.
	 */
	public Frame(IFrameGeneratorPool frameGeneratorPool) {
		this.frameGeneratorPool = frameGeneratorPool;
	}
	
	@Override
	public void setFrame(ByteBuffer buffer, boolean mustBeReleased) {
		// Drops any current buffer first, so a pooled one is returned to the pool rather than
		// overwritten and lost.
		releaseFrame();
		this.frame = buffer;
		this.mustBeReleased = mustBeReleased;
	}
	
	@Override
	public ByteBuffer getFrame() {
		return frame;
	}
	
	@Override
	public void releaseFrame() {
		if (frame != null) {
			if (mustBeReleased) {
				frameGeneratorPool.setFrameAsAvailable(frame);
			}
			frame = null;
		}
	}

	@Override
	public void moveFrameTo(IFramePool framePool) {
		framePool.addFrame(frame);
		frame = null;
	}
	
	@Override
	public void moveFrameTo(IFrameEx frameEx) {
		frameEx.setFrame(frame, mustBeReleased);
		frame = null;
	}
	
	@Override
	public ByteBuffer getBufferView(long position, int size) {
		ByteBuffer buffer = frame.asReadOnlyBuffer();
		
		buffer.position((int)position);
		buffer.limit((int)(position + size));
		
		ByteBuffer resp = buffer.slice();
		// slice() always starts big-endian, so the source order is reapplied to keep native-order
		// reads correct.
		resp.order(frame.order());
		
		return resp;
	}
}
