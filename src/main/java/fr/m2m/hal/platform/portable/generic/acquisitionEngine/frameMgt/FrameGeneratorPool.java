package fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.HALOutOfMemoryException;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.IHealthMonitor;
import fr.m2m.hal.platform.portable.lowlevel.NativeMethods;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * "Frame Generator Pool" used to allocate and flush at JVM level native direct byte buffer
 * container.
 */
public class FrameGeneratorPool extends ConcurrentLinkedDeque<ByteBuffer> implements IFrameGeneratorPool {
	/**
	 * -1 means not initialized; getNewFrame and getFrameSize throw until initializeFrameSize runs.
	 */
	private int frameSize = -1;
	private final IHealthMonitor healthMonitor;
	
	/**
	 * Constructor.
	 * @param healthMonitor the health monitor used.
	 */
	public FrameGeneratorPool(IHealthMonitor healthMonitor) {
		this.healthMonitor = healthMonitor;
	}
	
	@Override
	public void initializeFrameSize(int frameSize) {
		// Cached buffers of the old size are freed so that polled buffers match the new size.
		if (this.frameSize != frameSize) {
			clear();
		}
		this.frameSize = frameSize;
	}
	
	@Override
	public ByteBuffer getNewFrame() throws HALOutOfMemoryException {
		if (frameSize == -1) {
			throw new HALInternalException("Call initializeFrameSize before request new frame !");
		}
		
		ByteBuffer resp = poll();
		if (resp != null) {
			// Only position and limit are reset; old contents stay in the reused buffer.
			resp.clear();
		} else {
			// we check if we can allocate a new native buffer.
			if (!healthMonitor.canAllocateNativeBuffer(frameSize)) {
				// On refusal, cached buffers are freed and collection is requested to reclaim
				// unreachable direct buffers, but this call still fails.
				clear();
				System.gc();
				System.runFinalization();
				System.gc();
				throw new HALOutOfMemoryException();
			}
			
			resp = NativeMethods.BufferAllocate(frameSize,false);
			resp.order(ByteOrder.nativeOrder());
		}
		
		return resp;
	}
	
	@Override
	public void setFrameAsAvailable(ByteBuffer frame) {
		// Pushed to the head, so the most recently returned buffer is the next one reused.
		push(frame);
	}
	
	@Override
	public void clear() {
		ByteBuffer buffer;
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
	public int getFrameSize() {
		if (frameSize == -1) {
			throw new HALInternalException("Call initializeFrameSize before request frame size !");
		}
		return frameSize;
	}
}
