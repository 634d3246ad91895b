/*
 * Streams frames from a FIFO to a recording file on a dedicated thread. open() must come before
 * start(), and close() after stop(). The worker first takes frames with blocking reads while
 * running is true. Once stop() clears running, it drains what is left without blocking. Both
 * phases are capped at the number of frames the free storage could hold when the thread began.
 * Each frame written goes back to the available pool, while a failed write puts it back on the
 * FIFO. ssdFull records whether that cap was reached. Afterwards, the file can be checked, copied
 * into an entry or deleted.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import fr.cea.impact.core.LogSettings;
import fr.cea.impact.core.utils.io.ImpactIOUtils;
import fr.m2m.capture.zip.CaptureZipException;
import fr.m2m.hal.IPlatform;
import fr.m2m.hal.exceptions.HALException;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt.IFrameGeneratorPool;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt.IFramePool;
import fr.m2m.resources.IEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class SSDWriter
{

	private Thread thSSD;
	private final IFramePool frameFifo;
	private final IFrameGeneratorPool frameAvailable;
	private File recordingFile;
	private FileOutputStream fsoRecordingFile;
	private FileChannel wChRecordingFile;
	/**
	 * Cleared by stop(). The worker reads it to leave the blocking phase.
	 */
	private boolean running = false;
	private boolean ssdFull = false;
	private final IPlatform platform;
	/**
	 * Held around every file write and around the interrupt in stop(), so the interrupt is never
	 * raised while a write is under way.
	 */
	private final Object writeLock = new Object();

	public SSDWriter(final IFramePool frameFifo, final IFrameGeneratorPool frameAvailable, final IPlatform platform)
	{
		this.frameFifo = frameFifo;
		this.frameAvailable = frameAvailable;
		this.platform = platform;
	}

	public void open(final File recordingFile)
	{
		this.recordingFile = recordingFile;

		try
		{
			fsoRecordingFile = new FileOutputStream(recordingFile, false);
		}
		catch(FileNotFoundException e)
		{
			throw new HALException("Fail to open recording file !", e);
		}
		wChRecordingFile = fsoRecordingFile.getChannel();
	}

	public void close()
	{
		try
		{
			wChRecordingFile.close();
			fsoRecordingFile.close();
		}
		catch(IOException e)
		{
			throw new HALException("Fail to close recording file !", e);
		}
	}

	public boolean acquisitionFileExists()
	{
		// False before open(), and also for a file that exists but is still empty.
		return recordingFile != null && recordingFile.exists() && recordingFile.length() > 0;
	}

	public boolean saveAcquisitionFileTo(final IEntry entry)
	{
		try
		{
			ImpactIOUtils.copyStream(recordingFile, entry);
			return true;
		}
		catch(CaptureZipException e)
		{
			// A zip-side failure is reported as false, while any other IOException is rethrown
			// unchecked.
			return false;
		}
		catch(IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	public boolean deleteAcquisitionFile()
	{
		return recordingFile.delete();
	}

	private boolean processOneFrame(boolean wait) throws InterruptedException
	{
		// takeFrame blocks until a frame arrives, while popFrame may return null when the FIFO is
		// empty. Either way, null yields false.
		final ByteBuffer b = wait ? frameFifo.takeFrame() : frameFifo.popFrame();

		if(b == null)
		{
			return false;
		}

		boolean addLosslessLockedFrameIdToRecording_write = addLosslessLockedFrameIdToRecording_write(b);

		if(addLosslessLockedFrameIdToRecording_write)
		{
			frameAvailable.setFrameAsAvailable(b);
			return true;
		}
		else
		{
			// Write failed, should unpop
			frameFifo.unpopFrame(b);
			return false;
		}
	}

	private boolean isEnoughSpaceForOneFrame()
	{
		final int nFrameSize = frameAvailable.getFrameSize();
		final long nRemainingSpaceInBytes = platform.getStorageFreeSpace();
		// Strictly greater. With 4096 bytes free and 4096-byte frames, 4096 - 4096 = 0, so the
		// result is false.
		return nRemainingSpaceInBytes - (1 * nFrameSize) > 0;
	}

	private Runnable getThSSDRunnable()
	{
		return new Runnable()
		{
			@Override
			public void run()
			{
				// Computed once per run. For example, 1,000,000 free bytes with 4096-byte frames
				// gives 244 writable frames, and neither loop goes past that count.
				final long writableFrames = platform.getStorageFreeSpace() / frameAvailable.getFrameSize();
				LogSettings.printLn(String.format("[SSDWriter] writableFrames=%s", writableFrames));

				int framesWritten = 0;

				try
				{
					// First - use blocking reads - the fifo size should pretty much always
					// stay stable (less than 11 frames larger each time) - otherwise
					// push back, or bail out on error

					LogSettings.printLn("[SSDWriter] FIFO handling");

					// Any false from processOneFrame, including a failed write, ends the run with
					// a RuntimeException. The finally block still sets ssdFull.
					while(running && framesWritten < writableFrames)
					{
						try
						{
							final int fifoSizeBefore = frameFifo.size();

							if(processOneFrame(true))
							{
								++framesWritten;
							}
							else
							{
								throw new RuntimeException("[SSDWriter] processOneFrameWithWait() has failed");
							}

							final int fifoSizeAfter = frameFifo.size(); // XXX: concurrent access
							final int fifoSizeDiff = fifoSizeAfter - fifoSizeBefore;

							if(fifoSizeDiff > 11)
							{
								LogSettings.printLn(String.format("[SSDWriter] FIFO unstacking (with wait) lower than stacking: +%s (size=%s)", fifoSizeDiff, fifoSizeAfter));
							}
						}
						catch(InterruptedException e)
						{
							LogSettings.printLn("[SSDWriter] processOneFrameWithWait() has been interrupted");
							// already stopped
						}
					}

					// Then - use non-blocking reads, and bail out if fifo is empty (or IOException)
					LogSettings.printLn("[SSDWriter] FIFO cleaning");

					// Drains frames left after stop(). An empty pop or a failed write throws, and
					// so does an interrupt, unlike in the first loop.
					while(frameFifo.size() > 0 && framesWritten < writableFrames)
					{
						try
						{
							final int fifoSizeBefore = frameFifo.size();

							if(!processOneFrame(false))
							{
								throw new RuntimeException("[SSDWriter] processOneFrameNoWait() has failed");
							}

							++framesWritten;

							final int fifoSizeAfter = frameFifo.size(); // XXX: concurrent access
							final int fifoSizeDiff = fifoSizeAfter - fifoSizeBefore;

							if(fifoSizeDiff > 11)
							{
								LogSettings.printLn(String.format("[SSDWriter] FIFO unstacking (no wait) lower than stacking: +%s (size=%s)", fifoSizeDiff, fifoSizeAfter));
							}
						}
						catch(InterruptedException e)
						{
							LogSettings.printLn("[SSDWriter] processOneFrameNoWait() has been interrupted");
							throw new RuntimeException("[SSDWriter] processOneFrameNoWait() has been interrupted", e);
						}

						Thread.yield();
					}

				}
				finally
				{
					// True when the cap was reached, whichever way the run ended.
					ssdFull = framesWritten >= writableFrames;
					LogSettings.printLn(String.format("[SSDWriter] framesWritten=%s writableFrames=%s ssdFull=%s running=%s", framesWritten, writableFrames, ssdFull, running));
				}
			}
		};
	}

	private long totalFrameCount = 0;
	private long frameSize = 0;
	private long tLastPrint = 0;

	private boolean addLosslessLockedFrameIdToRecording_write(final ByteBuffer b)
	{
		boolean ret = false;

		// Zero marks the start of a new 5-second throughput window.
		if(tLastPrint == 0)
		{
			tLastPrint = System.nanoTime();
		}

		// A change in frame capacity restarts the frame count, so the rate is never mixed across
		// sizes.
		if(frameSize == 0 || frameSize != b.capacity())
		{
			frameSize = b.capacity();
			totalFrameCount = 0;
		}

		if(addLosslessLockedFrameIdToRecording_Internal(b))
		{
			totalFrameCount++;
			ret = true;
		}

		long deltaTime = System.nanoTime() - tLastPrint;
		if(deltaTime >= 5000000000L)
		{
			// Bytes are divided by 4 to count pixels, as the log label reads. For example, 10
			// frames of 4,000,000 bytes over 5 s give 4e7 / 1e6 / 4 / 5 = 2.00 MPixel/s.
			double dataThroughputInMPixelPerSs = b.capacity() * totalFrameCount / 1e6 / 4 / (deltaTime / 1e9);

			LogSettings.printLn(String.format("[HALPP][SSD]: FrameSize = %d Stream=%.2f MPixel/s", b.capacity(),dataThroughputInMPixelPerSs));

			// Resetting both values makes the next call open a new window.
			tLastPrint = 0;
			totalFrameCount = 0;
		}

		return ret;
	}

	private boolean addLosslessLockedFrameIdToRecording_Internal(final ByteBuffer b)
	{
		b.rewind();

		try
		{
			synchronized(writeLock)
			{
				// Clears any pending interrupt before writing. A FileChannel closes itself if its
				// thread is interrupted during a write, which would end the recording.
				Thread.interrupted();
				while(b.remaining() > 0)
				{
					wChRecordingFile.write(b);
				}
			}
		}
		catch(IOException e)
		{
			// A write error with room still left for a frame is treated as fatal. When storage is
			// exhausted, the error yields false, and the frame is put back on the FIFO.
			if(isEnoughSpaceForOneFrame())
			{
				throw new RuntimeException(e);
			}

			return false;
		}

		return true;
	}

	/**
	 * Requires a prior open(), because the worker writes to the channel that open() creates.
	 */
	public void start()
	{
		running = true;
		ssdFull = false;
		thSSD = new Thread(getThSSDRunnable());
		thSSD.setName("Capture HALPP - SSD Writer");
		thSSD.start();
	}

	public void stop()
	{
		running = false;

		// TODO Check this best approach
		try
		{
			// Taking writeLock first means the interrupt waits for any write in progress to
			// finish. It then reaches the worker in its blocking take, or at the running check.
			synchronized(writeLock)
			{
				thSSD.interrupt();
			}
			thSSD.join();
		}
		catch(InterruptedException e)
		{
			throw new RuntimeException(e);
		}
		thSSD = null;
	}

	public boolean isSSDFull()
	{
		return ssdFull;
	}
}
