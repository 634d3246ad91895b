/*
 * Queue of frame buffers with blocking and non-blocking removal, head reinsertion, tail peeking,
 * clearing and sizing.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt;

import java.nio.ByteBuffer;

public interface IFramePool {
	ByteBuffer takeFrame() throws InterruptedException;
	ByteBuffer popFrame();
	ByteBuffer peekLastFrame();
	void unpopFrame(ByteBuffer buffer);

	void addFrame(ByteBuffer buffer);
	
	void clear();
	int size();
}
