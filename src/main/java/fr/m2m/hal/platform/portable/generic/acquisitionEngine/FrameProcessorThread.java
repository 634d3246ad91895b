/*
 * Runs frame processing on its own thread. Frames are taken from an unprocessed pool and passed
 * through the inherited processFrame, and the result is added to a processed pool. Any buffer the
 * step does not forward goes to the inherited setFrameAsAvailable. start creates and starts one
 * thread, and stop interrupts and joins it. After an interrupt the thread keeps processing with
 * non-blocking pops until the unprocessed pool reports size 0, so stop returns only once the
 * queued frames have been handled.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.IGeneralPlatformProperties;
import fr.m2m.hal.PerformanceData;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt.IFrameGeneratorPool;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt.IFramePool;

import java.nio.ByteBuffer;

public class FrameProcessorThread extends FrameProcessor {

    /**
     * Counter shared by every instance; createInstance pre-increments it, so the first instance
     * gets id 1, the second id 2, and so on.
     */
    private static int   instanceCount = 0;

    private final int    instanceId;

    private final IFramePool frameProcessed;
    private final IFramePool frameUnprocessed;

    /**
     * Null when no thread exists; start refuses to run while it is set, and stop clears it after
     * the join.
     */
    private Thread         thExecutor;
    private Runnable       runnable;
    private boolean        started     = false;

    /**
     * Constructor.
     * @param cameraController camera controller
     * @param streamPendingFrame stream pending frame
     * @param streamAvailableFrame stream available frame
     * @param performanceData data
     * @param customerProperties properties
     * @return frame processor
     */
    public static FrameProcessorThread createInstance(final IFrameGeneratorPool cameraController,
                                                      final IFramePool streamPendingFrame,
                                                      final IFramePool streamAvailableFrame,
                                                      final PerformanceData performanceData,
                                                      final IGeneralPlatformProperties customerProperties) {
        // The new id is passed both to the superclass and to instanceId, which names the thread.
        return new FrameProcessorThread(cameraController,
                                        streamPendingFrame,
                                        streamAvailableFrame,
                                        performanceData,
                                        customerProperties,
                                        ++instanceCount);
    }
    
    private FrameProcessorThread(final IFrameGeneratorPool cameraController,
                                 final IFramePool streamPendingFrame,
                                 final IFramePool streamAvailableFrame,
                                 final PerformanceData performanceData,
                                 final IGeneralPlatformProperties customerProperties,
                                 final int id) {

        super(cameraController, performanceData, customerProperties, id);
        frameUnprocessed = streamPendingFrame;
        frameProcessed = streamAvailableFrame;
        instanceId = id;
    }

    ///////////////////////////////////////////// Private methods ///////////////////////////////////////////////////////

    private void process_internal(boolean wait) throws HALOutOfMemoryException, InterruptedException {
        // Each local holds a buffer this method still owns; the finally block hands any still-held
        // buffer to setFrameAsAvailable, so an exception from processFrame or addFrame does not
        // strand it.
        ByteBuffer frameSrc = null;
        ByteBuffer frameDst = null;
        try {
            // The blocking takeFrame is used in normal running; popFrame is used while draining
            // after an interrupt and may return null, which skips processing.
            frameSrc = wait ? frameUnprocessed.takeFrame() : frameUnprocessed.popFrame();
            if (frameSrc != null) {
                frameDst = processFrame(frameSrc);
                // When processFrame returns a different buffer, only the result is forwarded and
                // frameSrc stays set, so the finally block releases the source; when it returns
                // the same buffer, both locals are cleared so nothing is released.
                if (frameDst != frameSrc) {
                    setFrameAsProcessed(frameDst);
                    frameDst = null;
                } else {
                    setFrameAsProcessed(frameSrc);
                    frameSrc = null;
                    frameDst = null;
                }
            }
        } finally {
            if (frameSrc != null) {
                setFrameAsAvailable(frameSrc);
            }
            if (frameDst != null) {
                setFrameAsAvailable(frameDst);
            }
        }

    }

    private void setFrameAsProcessed(final ByteBuffer frame) {
        frameProcessed.addFrame(frame);
    }

    /**
     * Builds the runnable once and reuses it, so a stop followed by start runs the same instance
     * on a new thread.
     */
    private Runnable getRunnable() {
        
        if (runnable == null) {
            runnable = new Runnable() {
                
                @Override
                public void run() {
                    try {
                        // Runs until takeFrame or processing throws; an interrupt is the normal
                        // way out.
                        while (true) {
                            process_internal(true);
                        }
                    } catch (InterruptedException e) {
                        LogSettings.printLn("FrameProcessThread interrupted.");
                        // Drain the remaining unprocessed frames before leaving
                        while(true) {
                            if (frameUnprocessed.size() > 0) {
                                try {
                                    process_internal(false);
                                } catch (InterruptedException e2) {
                                    // A failure while draining ends the thread with an unchecked
                                    // exception that has no message.
                                    throw new RuntimeException();
                                } catch (HALOutOfMemoryException e2) {
                                    throw new IllegalStateException();
                                }
                            } else {
                                return;
                            }
                        }
                    } catch (HALOutOfMemoryException e) {
                        // An out-of-memory condition ends the thread without draining the
                        // remaining frames.
                        LogSettings.printLn("FrameProcessThread interrupted: " + e.getMessage());
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new RuntimeException();
                    }
                }
            };
        }

        return runnable;
    }

    
    public void start() {

        started = true;
        // A second start without an intervening stop throws, keeping at most one executor thread
        // per instance.
        if (thExecutor != null) {
            throw new RuntimeException();
        }

        thExecutor = new Thread(getRunnable());
        thExecutor.setName("Capture HALPP - FrameProcessor #" + instanceId);
        thExecutor.start();

    }

    public boolean isStarted() {
        return started;
    }

    public void stop() {
        if (thExecutor == null) {
            return;
        }
        // The interrupt wakes a blocking takeFrame; join then waits for the drain loop to empty
        // the unprocessed pool.
        thExecutor.interrupt();
        try {
            thExecutor.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        thExecutor = null;
        started = false;
    }
}
