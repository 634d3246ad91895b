/*
 * Blocking deque of frame buffers. Frames join at the tail and leave from the head in arrival
 * order, while unpopFrame puts one back at the head to be read next.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt;

import fr.m2m.hal.platform.portable.lowlevel.NativeMethods;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingDeque;

public class FramePool extends LinkedBlockingDeque<ByteBuffer> implements IFramePool {

	@Override
	public void clear() {
		ByteBuffer buffer;
		// Drains with poll so each queued buffer is freed natively instead of only being unlinked.
		while ((buffer = poll()) != null) {
			// we use a native method to release the buffer.
			NativeMethods.BufferRelease(buffer);
		}
	}

	@Override
	public int size() {
		return super.size();
	}
	
	@Override
	public ByteBuffer popFrame() {
		return poll();
	}

	@Override
	public void addFrame(ByteBuffer buffer) {
		add(buffer);
	}

	@Override
	public ByteBuffer takeFrame() throws InterruptedException {
		return take();
	}

	@Override
	public void unpopFrame(ByteBuffer buffer) {
		addFirst(buffer);
	}

	@Override
	public ByteBuffer peekLastFrame() {
		return peekLast();
	}

}
