/*
 * Runs a background thread that repeatedly takes an empty frame from the generator pool, fills it
 * with the latest frame pulled from the ring buffer, and hands it to the visualization frame
 * locker. start() and stop() must alternate, and calling either twice in a row throws
 * IllegalStateException. stop() interrupts the worker and waits for it to end, so a new thread can
 * then be started.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.exceptions.HALException;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt.IFrameGeneratorPool;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt.IFrameLocker;

import java.nio.ByteBuffer;

public class RingBufferVisuExtractor
{
	private Thread thRingBufferVisuExtractor;
	private final IRingBuffer ringBuffer;
	private final IFrameLocker visuFrameLocker;
	private final IFrameGeneratorPool frameGeneratorPool;
	/**
	 * Not volatile; only start(), stop() and isStarted() touch it, never the worker thread.
	 */
	private boolean started;

	public RingBufferVisuExtractor(final IFrameGeneratorPool frameGeneratorPool, final IRingBuffer ringBuffer, final IFrameLocker visuFrameLocker)
	{
		this.frameGeneratorPool = frameGeneratorPool;
		this.ringBuffer = ringBuffer;
		this.visuFrameLocker = visuFrameLocker;
	}

	private Runnable getThRingBufferVisuExtractor()
	{
		return new Runnable()
		{
			@Override
			public void run()
			{
				// The loop ends only on InterruptedException or HALOutOfMemoryException. Other
				// HALExceptions and any other Throwable are logged, and the next pass starts with
				// a fresh frame.
				while(true)
				{
					ByteBuffer buffer = null;
					try
					{
						buffer = frameGeneratorPool.getNewFrame();
						ringBuffer.extractLastFrameAndDrop(buffer);
						visuFrameLocker.put(buffer);
						buffer = null; // Don't release, ownership is passed to visuFrameLocker
					}
					catch(HALException e)
					{
						LogSettings.printLn(e.getMessage());
					}
					catch(InterruptedException e)
					{
						LogSettings.printLn("RingBufferVisualizationFrame extractor Thread interrupted.");
						break; // Exit, only way
					}
					catch(final HALOutOfMemoryException e)
					{
						LogSettings.printLn("RingBufferVisualizationFrame extractor Thread interrupted.");
						break; // Exit, only way
					}
					catch(Throwable e)
					{
						e.printStackTrace();
					}
					finally
					{
						// The buffer is still non-null here only when a step after getNewFrame
						// failed before put. The frame then goes back to the pool so it is not
						// lost.
						if(buffer != null)
						{
							frameGeneratorPool.setFrameAsAvailable(buffer);
							// Prevent next release
							buffer = null;
						}
					}
				}
			}
		};
	}

	public void start()
	{
		if(!started)
		{
			thRingBufferVisuExtractor = new Thread(getThRingBufferVisuExtractor());
			thRingBufferVisuExtractor.setName("Capture HALPP - RingBufferVisualizationFrame extractor");
			thRingBufferVisuExtractor.start();
			started = true;
		}
		else
		{
			throw new IllegalStateException();
		}
	}

	public void stop()
	{
		if(started)
		{
			thRingBufferVisuExtractor.interrupt();
			try
			{
				// Blocks until the loop has exited. After stop() returns, no frame is in transit
				// and start() may be called again.
				thRingBufferVisuExtractor.join();
			}
			catch(InterruptedException e)
			{
				throw new RuntimeException(e);
			}

			thRingBufferVisuExtractor = null;
			started = false;
		}
		else
		{
			throw new IllegalStateException();
		}
	}

	public boolean isStarted()
	{
		return started;
	}
}
