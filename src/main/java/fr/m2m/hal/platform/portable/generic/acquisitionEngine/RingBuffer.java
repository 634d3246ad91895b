/*
 * Holds a native buffer that a data provider fills as a continuous stream of fixed-size frames,
 * and copies frames out of it one at a time in ring order. initialize sizes and allocates the
 * buffer, and start and stop begin and end the provider's stream. Each extraction waits until data
 * is reported, copies one frame at the read offset and advances the offset modulo capacity. While
 * started, the available count comes from the provider's updateStream; when stopped it is
 * decremented locally. The first extracted frame is characterized to build the frame info and
 * extractor, which clear and initialize discard. A ReentrantLock guards extraction, but dropFrame
 * and recover run without taking it.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import fr.cea.impact.core.LogSettings;
import fr.cea.impact.core.utils.io.ByteBufferTools;
import fr.m2m.hal.IGeneralPlatformProperties;
import fr.m2m.hal.PerformanceData;
import fr.m2m.hal.access.CaptureFrameExtractorFactory;
import fr.m2m.hal.access.CaptureFrameInfo;
import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.hal.access.frame.IFrameCharacteristics;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.exceptions.HALException;
import fr.m2m.hal.platform.portable.generic.IPlatformBufferProvider;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Ring buffer.
 */
public class RingBuffer implements IRingBuffer {

    /**
     * Capture buffer size.
     */

    private static final int LOSSLESS_STREAM_BUFFER_SIZE_MAX = 128 * 1024 * 1024; // 128MB

    private final IDataProvider dataProvider;
    private final IPlatformBufferProvider platformBufferProvider;
    private final IGeneralPlatformProperties platformProperties;
    /**
     * Passed to FrameCharacterizer when the first frame is characterized.
     */
    private int fwFrameVersion;

    /**
     * Capacity is an exact multiple of losslessFrameSize, so offsets advanced by one frame and
     * wrapped modulo capacity always land on frame boundaries.
     */
    private ByteBuffer losslessStreamBuffer;
    /**
     * Number of whole frames ready to read from the read offset.
     */
    private int losslessFrameCountAvailable;

    private boolean started = false;

    private int losslessFrameSize;

    /**
     * Byte offset of the next frame to read, always in [0, capacity).
     */
    private int losslessStreamBufferReadOffset;

    private int losslessFrameId;
    private IFrameInfo losslessFrameInfo;
    private IFrameExtractor losslessFrameExtractor;

    /**
     * Reentrant because extractFrame holds it while extractFrame_internal locks it again.
     */
    private final ReentrantLock lock = new ReentrantLock();

    private final PerformanceData performanceData;
    
    /**
     * Build Ring buffer.
     * @param dataProvider
     * @param platformBufferProvider
     * @param performanceData
     * @param platformProperties
     */
    public RingBuffer(final IDataProvider dataProvider,final IPlatformBufferProvider platformBufferProvider, final PerformanceData performanceData, final IGeneralPlatformProperties platformProperties) {
        this.dataProvider = dataProvider;
        this.platformBufferProvider = platformBufferProvider;
        this.performanceData = performanceData;
        this.platformProperties = platformProperties;
    }

    /**
     * Initialize RingBuffer.
     * @param frameSize
     * @param fwFrameVersion
     */
    public void initialize(final int frameSize, final int fwFrameVersion) {
        this.losslessFrameSize = frameSize;
        this.fwFrameVersion = fwFrameVersion;
        losslessFrameInfo = null;
        losslessFrameExtractor = null;
        losslessFrameCountAvailable = 0;
        // Rounds the 128 MiB maximum down to whole frames; e.g. frameSize 3000000 gives 44 frames,
        // 132000000 bytes, while a frame larger than 128 MiB gives 0.
        int computedBufferSize = (LOSSLESS_STREAM_BUFFER_SIZE_MAX / losslessFrameSize) * losslessFrameSize;
        if(computedBufferSize == 0){
           throw new HALException("Frame size too big. Can not allocate lossless stream buffer !");
        }
        this.losslessStreamBuffer = platformBufferProvider.allocateBuffer(computedBufferSize);
        this.losslessStreamBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // Pre-fills the buffer with 0xFF before any stream writes into it.
        platformBufferProvider.fillBuffer(this.losslessStreamBuffer, (byte) 0xFF);
        // Resets the statistics window so the next extraction opens a new one.
        totalFrameCount = 0;
        tLastPrint = 0;
        started = false;
        LogSettings.printLn("[RB] losslessFrameSize=" + losslessFrameSize +  " bufferSize=" + computedBufferSize + "  getFrameCountMax=" + getFrameCountMax());
    }

    /**
     * Gets frame count max in ring buffer.
     * @return frame count max
     */
    public int getFrameCountMax() {
        // Exact, since the capacity was computed as a whole number of frames.
        return losslessStreamBuffer.capacity() / losslessFrameSize;
    }

    /**
     * Return true if initialized.
     * @return initialized
     */
    @Override
    public boolean isInitialized() {
        // release sets the frame size to 0, which makes this false again.
        return losslessFrameSize > 0;
    }

    /**
     * Release the ring buffer.
     */
    public void release() {
        // The stream must be ended first, because the provider may still be writing into the
        // buffer.
        if(started){
            throw new HALException("Must be stopped before release");
        }
            
        if (this.losslessStreamBuffer != null) {
            this.platformBufferProvider.releaseBuffer(losslessStreamBuffer);
        }
        this.losslessStreamBuffer = null;
        this.losslessStreamBufferReadOffset = 0;
        this.losslessFrameSize = 0;
        this.losslessFrameCountAvailable = 0;
        this.performanceData.clear();
        LogSettings.printLn("[RB] Released");
    }


    /**
     * Clear ring buffer.
     */
    public void clear() {
        if(started){
            throw new HALException("Must be stopped before clear");
        }

        // Keeps the read offset but forces the next extraction to re-poll and re-characterize the
        // frame format.
        this.losslessFrameCountAvailable = 0;
        this.losslessFrameInfo = null;
        this.losslessFrameExtractor = null;
        performanceData.clear();
        LogSettings.printLn("[RB] Cleared");
    }

    /**
     * Pause acquisition and clear.
     */
    public void recover() {
        LogSettings.printLn("[RingBuffer]: Lossless stream error; try to recover...");
        // Restarts the stream on the same buffer from offset 0. The available count is reset, so
        // the next extraction polls the new stream.
        this.dataProvider.endStream();
        this.losslessStreamBufferReadOffset = 0;
        this.losslessFrameCountAvailable = 0;
        this.dataProvider.beginStream(this.losslessStreamBuffer);
        performanceData.clear();
        LogSettings.printLn("[RB] Recovered");
    }

    /**
     * Statistics window; tLastPrint 0 means no window is open yet.
     */
    private long totalFrameCount = 0;
    private long totalFrameDroppedCount = 0;
    private long tLastPrint = 0;

    /**
     * Extract last available frame and drop older frames.
     * Must wait for at least one frame.
     * @param frame
     */
    @Override
    public void extractLastFrameAndDrop(final ByteBuffer frame) throws InterruptedException {
        try {
            lock.lockInterruptibly();

            // Opens the window on the first extraction after initialize or after a report.
            if (tLastPrint == 0) {
                tLastPrint = System.nanoTime();
            }

            final int droppedCount = extractFrame_internal(frame, true);

            totalFrameDroppedCount += droppedCount;
            totalFrameCount++;
            long t = System.nanoTime();
            final long diff = t - tLastPrint;
            // 2000000000 ns is 2 s: once a window reaches that length its counts are reported and
            // reset.
            if (diff >= 2000000000) {
                performanceData.updateFwStream(totalFrameCount, totalFrameDroppedCount, losslessFrameSize, diff);
                tLastPrint = 0;
                totalFrameCount = 0;
                totalFrameDroppedCount = 0;
            }
        } finally {
            // lockInterruptibly may throw before the lock is acquired, so unlock happens only when
            // it is held.
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
}

    /**
     * Extract one frame.
     * Must wait for one frame if no frame available.
     * @param frame
     */
    @Override
    public void extractFrame(final ByteBuffer frame) throws InterruptedException {
        try {
            lock.lockInterruptibly();
            if (tLastPrint == 0) {
                tLastPrint = System.nanoTime();
            }
            extractFrame_internal(frame, false);
            totalFrameCount++;
            long t = System.nanoTime();
            final long diff = t - tLastPrint;
            if (diff >= 2000000000) {
                performanceData.updateFwStream(totalFrameCount, 0, losslessFrameSize, diff);
                tLastPrint = 0;
                totalFrameCount = 0;
            }
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    @Override
    public void dropFrame() {
        if (!isInitialized()) {
            throw new HALException("Fail to drop frame from Ringbuffer : Ringbuffer not initialized");
        }

        // Refreshes the count with zero bytes consumed; if a frame is ready, the one at the read
        // offset is skipped and reported as consumed.
        updateLossLessFrameCountAvailable(0);
        if (losslessFrameCountAvailable > 0) {
            losslessStreamBufferReadOffset += losslessFrameSize;
            losslessStreamBufferReadOffset %= losslessStreamBuffer.capacity();
            updateLossLessFrameCountAvailable(1);
        }
    }

    ///////////////////////////////////////////// Private methods ///////////////////////////////////////////////////////

    private void updateLossLessFrameCountAvailable(int frameCount) {
        // While started, the provider is told how many bytes were consumed and returns the bytes
        // now available, e.g. 7500000 bytes with 3000000-byte frames gives 2 frames; a negative
        // result throws.
        if (isStarted()) {
            int available = this.dataProvider.updateStream(frameCount * losslessFrameSize);
            if (available < 0) {
                throw new HALException("Fail to update lossless stream !");
            }
            losslessFrameCountAvailable = available / losslessFrameSize;
        } else {
            // When stopped, no provider is asked and the count is decremented locally.
            losslessFrameCountAvailable -= frameCount;
        }
    }

    /**
     * Read once from system properties; both default to false.
     */
    private static final boolean exportAllFrame = Boolean.parseBoolean(System.getProperty("hal.platformPortable.RingBuffer.exportAllFrame.enable", "false"));
    private static final boolean useSameFile = Boolean.parseBoolean(System.getProperty("hal.platformPortable.RingBuffer.exportAllFrame.useSameFile", "false"));
    private long exportFrameId = 0;
    
    /**
     * extract frame Lossless
     * @param frame
     * @throws InterruptedException
     */
    public int extractFrame_internal(final ByteBuffer frame, boolean drop) throws InterruptedException {

        int dropCount = 0;

        try {
            lock.lockInterruptibly();

            if (!isInitialized()) {
                throw new HALException("Fail to extract frame from Ringbuffer : Ringbuffer not initialized");
            }

            // Polls the provider every 1 ms until a frame is ready; an interrupt during sleep ends
            // the wait with InterruptedException.
            while (losslessFrameCountAvailable == 0) {
                updateLossLessFrameCountAvailable(0);
                if (losslessFrameCountAvailable == 0) {
                    Thread.sleep(1);
                }
            }

            int frameCount = 0;
            // Skips all but the newest frame; e.g. 5 available, 1000-byte frames, offset 0: offset
            // becomes 4000 and 4 frames count as dropped, then after the copy the offset is 5000
            // and 5 frames are reported consumed.
            if (drop && (losslessFrameCountAvailable > 1)) {
                losslessStreamBufferReadOffset += (losslessFrameCountAvailable - 1) * losslessFrameSize;
                losslessStreamBufferReadOffset %= losslessStreamBuffer.capacity();
                frameCount = (losslessFrameCountAvailable - 1);
                dropCount = frameCount;
            }

            // The duplicate made below inherits this position.
            this.losslessStreamBuffer.position(losslessStreamBufferReadOffset);

            if (losslessFrameInfo == null || losslessFrameExtractor == null) {
                // mark and reset restore the position after characterizeFrame reads from the
                // buffer, on success and on failure.
                losslessStreamBuffer.mark();
                IFrameCharacteristics frameCharacteristics;
                try {
                    frameCharacteristics = FrameCharacterizer.characterizeFrame(losslessStreamBuffer, fwFrameVersion);
                    losslessStreamBuffer.reset();
                } catch (Throwable e) {
                    losslessStreamBuffer.reset();
                    // On a characterization failure the whole buffer is written under
                    // GEK_APP_HOME/log/runtime and the error is rethrown.
                    File f = new File(System.getenv("GEK_APP_HOME")+"/log/runtime", "losslessStreamBuffer.bin");
                    ByteBufferTools.writeToFile(f,losslessStreamBuffer, false);
                    LogSettings.printLn("Write bad frame <"+f.getAbsolutePath()+">");
                    throw e;
                }
                losslessFrameInfo = new CaptureFrameInfo(frameCharacteristics, platformProperties);
                losslessFrameExtractor = new CaptureFrameExtractorFactory(frameCharacteristics).create();
            }

            // The duplicate shares the content but has its own limit, so exactly one frame is
            // copied without touching the ring buffer's limit; frame needs at least
            // losslessFrameSize bytes remaining.
            final ByteBuffer sub = losslessStreamBuffer.duplicate();
            sub.limit(sub.position() + losslessFrameSize);
            // mark and reset return frame to the position it had on entry, so the copied frame
            // starts there for the caller.
            frame.mark();
            frame.put(sub);
            frame.reset();
            
            if(exportAllFrame) {
                exportFrameId++;
                // Each frame goes to its own numbered file, or overwrites a single _cur file when
                // useSameFile is set.
                ByteBufferTools.writeToFile(new File(System.getenv("GEK_APP_HOME")+"/log/runtime", "RingBuffer_Frame"+ (useSameFile?"_cur":"#"+exportFrameId)+".bin"),frame, false);
                frame.reset();
            }

            losslessStreamBufferReadOffset += losslessFrameSize;
            losslessStreamBufferReadOffset %= losslessStreamBuffer.capacity();

            // Dropped frames plus this one are reported to the provider in a single update.
            frameCount += 1;
            updateLossLessFrameCountAvailable(frameCount);

        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }

        return dropCount;
    }

    /**
     * Start frame stream.
     */
    public void start() {
        if (started) {
            throw new HALException("Fail to start Ringbuffer : already started");
        }
        // Every stream starts reading at offset 0, matching where the provider begins writing.
        losslessStreamBufferReadOffset = 0;
        losslessFrameCountAvailable = 0;
        if(!dataProvider.beginStream(losslessStreamBuffer)){
            throw new HALException("Fail to start lossless stream !");
        }
        started = true;
    }

    /**
     * Stop frame stream.
     */
    public void stop() {
        if (started) {
            if(!dataProvider.endStream()){
                throw new HALException("Fail to stop lossless stream !");
            }
            started = false;
        }
    }

    /**
     * Writes the whole ring buffer, not just the unread frames.
     */
    public void export(File f){
        ByteBufferTools.writeToFile(f, this.losslessStreamBuffer, false);
    }

    public int getLosslessFrameId() {
        return losslessFrameId;
    }

    public IFrameInfo getLosslessFrameInfo() {
        return losslessFrameInfo;
    }

    public IFrameExtractor getLosslessFrameExtractor() {
        return losslessFrameExtractor;
    }

    /**
     * Returns number of available frames in ring buffer.
     * @return count of available frames
     */
    @Override
    public int getLosslessFrameCountAvailable() {
        return losslessFrameCountAvailable;
    }

    /**
     * Returns state.
     * @return started.
     */
    public boolean isStarted() {
        return started;
    }

}
