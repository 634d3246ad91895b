/*
 * Runs one background thread that moves frames from a ring buffer into the unprocessed frame pool.
 * On each pass, if the health monitor reports stream overload, one frame is dropped from the ring
 * buffer and the thread sleeps 5 ms. Otherwise a new buffer from the generator pool is filled by
 * the ring buffer and added to the pool. An interrupt or HALOutOfMemoryException ends the thread.
 * start and stop must alternate, since each throws IllegalStateException when called out of turn.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt.IFrameGeneratorPool;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt.IFramePool;

import java.nio.ByteBuffer;

/**
 * Ring buffer lossless stream extractor
 *
 */
public class RingBufferLosslessExtractor {

    private Thread  thRingBufferLosslessExtractor;

    private final IRingBuffer ringBuffer;
    private final IFrameGeneratorPool frameGeneratorPool;
    private final IFramePool losslessStreamFrameUnprocessed;

    private boolean started = false;

    private final IHealthMonitor healthMonitor;

    public RingBufferLosslessExtractor(final IFrameGeneratorPool cameraController,
                                       final RingBuffer ringBuffer,
                                       final IFramePool losslessStreamFrameUnprocessed,
                                       final IHealthMonitor healthMonitor) {

        this.healthMonitor = healthMonitor;
        this.frameGeneratorPool = cameraController;
        this.ringBuffer = ringBuffer;
        this.losslessStreamFrameUnprocessed = losslessStreamFrameUnprocessed;
    }

    ///////////////////////////////////////////// Private methods ///////////////////////////////////////////////////////

    private Runnable getThLossLessStreamConsumerRunnable() {

        return new Runnable() {

            @Override
            public void run() {
                // Exits only on the two caught exceptions; any other exception escapes and ends
                // the thread.
                while (true) {
                    try {
                        extractFrame();
                    } catch (final InterruptedException e) {
                        LogSettings.printLn("RingBufferLosslessFrame extractor Thread interrupted.");
                        return;
                    } catch (final HALOutOfMemoryException e) {
                        LogSettings.printLn("RingBufferLosslessFrame extractor Thread interrupted: " + e.getMessage());
                        return;
                    }
                }
            }
        };
    }

    private void extractFrame() throws InterruptedException, HALOutOfMemoryException {
        if (healthMonitor.streamOverloadDetected()) {
            // Under overload the frame at the ring buffer's read offset is skipped, so the stream
            // keeps advancing while the pools are full.
            ringBuffer.dropFrame();
            // Besides pacing the loop, the sleep is where an interrupt from stop is received
            // during overload.
            Thread.sleep(5);
        } else {
            final ByteBuffer frame = frameGeneratorPool.getNewFrame();
            try {
                // Blocks until a frame is ready; an interrupt here must return the buffer to the
                // generator pool before rethrowing.
                ringBuffer.extractFrame(frame);
                losslessStreamFrameUnprocessed.addFrame(frame);
            } catch (final InterruptedException e) {
                frameGeneratorPool.setFrameAsAvailable(frame);
                throw e;
            }

        }
    }

    public void start() {
        if (!started) {
            thRingBufferLosslessExtractor = new Thread(getThLossLessStreamConsumerRunnable());
            thRingBufferLosslessExtractor.setName("Capture HALPP - RingBufferLosslessFrame extractor");
            thRingBufferLosslessExtractor.start();
            started = true;
        } else {
            throw new IllegalStateException();
        }
    }

    public void stop() {
        if (started) {
            // The interrupt wakes the thread from its sleep or from the ring buffer's wait; join
            // waits for it to exit.
            thRingBufferLosslessExtractor.interrupt();
            try {
                thRingBufferLosslessExtractor.join();
            } catch (final InterruptedException e) {
                throw new RuntimeException(e);
            }
            thRingBufferLosslessExtractor = null;
            started = false;
        } else {
            throw new IllegalStateException();
        }
    }
}
