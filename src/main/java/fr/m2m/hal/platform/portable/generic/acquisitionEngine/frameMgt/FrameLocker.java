package fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt;

import fr.m2m.hal.platform.portable.lowlevel.NativeMethods;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 
 * Simple FILO queue used to lock frame.
 *
 */
public class FrameLocker extends ConcurrentLinkedDeque<ByteBuffer> implements IFrameLocker {	
	/* Frame generator pool. */
	public IFrameGeneratorPool frameGeneratorPool;
	
	/* Implicit lock used to perform atomic update access on this instance. */
	public final Lock lock = new ReentrantLock();
	
	
	/**
	 * Constructor.
	 * @param frameGeneratorPool the pool displaced frames are returned to.
	 */
	public FrameLocker(IFrameGeneratorPool frameGeneratorPool) {
		this.frameGeneratorPool = frameGeneratorPool;
	}
	
	@Override
	public boolean isEmpty() {
		return super.isEmpty();
	}
	
	@Override
	public ByteBuffer get() {
		lock.lock();
		try {
			// Returns null when nothing is locked.
			ByteBuffer resp = pollFirst();
			return resp;
			
		} finally {
			lock.unlock();
		}
	}
	
	@Override
	public void put(ByteBuffer frame) {
		lock.lock();
		try {
			
			// Through put alone the locker keeps at most one frame: the older one at the tail goes
			// back to the generator pool before the new one is added at the head.
			if (size() > 0) {
				// the oldest frame is given back to the generator pool.
				ByteBuffer byteBuffer = pollLast();
				if (byteBuffer != null) {
					frameGeneratorPool.setFrameAsAvailable(byteBuffer);
				}
			}
			
			addFirst(frame);
		} finally {
			lock.unlock();
		}
	}
	
	@Override
	public void clear() {
		// Does not take the lock, and frees buffers natively instead of returning them to the
		// pool.
		ByteBuffer buffer;
		while ((buffer = poll()) != null) {
			// we use a native method to release the buffer.
			NativeMethods.BufferRelease(buffer);
		}
	}
}
