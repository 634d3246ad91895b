/*
 * Decides whether the acquisition pipeline is overloaded, using the free physical memory reported
 * by the HCM system and the sizes of three frame pools. canAllocateNativeBuffer compares free
 * physical memory, less the requested size, with a reserve from the properties, and logs the
 * figures when memory is short. memoryOverloadDetected is the same check for a zero-size buffer.
 * streamOverloadDetected reports overload when a pool exceeds a frame-count limit or its byte
 * budget. initialize must set frameSize before use, otherwise every byte-budget check compares
 * zero with its limit.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import fr.cea.impact.core.LogSettings;
import fr.hcm.client.IHCMSystem;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt.IFramePool;

public class HealthMonitor implements IHealthMonitor {


    private final IFramePool  losslessStreamFrameProcessed;
    private final IFramePool  losslessStreamFrameUnprocessed;
    private final IFramePool  losslessStreamFrameToWrite;

    private final IHCMSystem hcmSystem;
    private int frameSize;

    private final IPlatformProperties properties;

    /**
     * Integer.MAX_VALUE disables the count checks, since no size() can exceed it.
     */
    private int maxFrameCount = Integer.MAX_VALUE;

    public HealthMonitor(final IFramePool losslessStreamFrameUnprocessed,
                         final IFramePool losslessStreamFrameProcessed,
                         final IFramePool losslessStreamFrameToWrite,
                         final IHCMSystem hcmSystem,
                         final IPlatformProperties customerProperties) {
        this.losslessStreamFrameUnprocessed = losslessStreamFrameUnprocessed;
        this.losslessStreamFrameProcessed = losslessStreamFrameProcessed;
        this.losslessStreamFrameToWrite = losslessStreamFrameToWrite;
        this.hcmSystem = hcmSystem;
        this.properties = customerProperties;
    }

    public void setMaxFrameCount(int maxFrameCount) {
        this.maxFrameCount = maxFrameCount;
    }
    
    public void resetMaxFrameCount() {
        maxFrameCount = Integer.MAX_VALUE;
    }
    
    public void initialize(final int frameSize) {
        this.frameSize = frameSize;
    }
    
    @Override
    public boolean memoryOverloadDetected() {
        return !canAllocateNativeBuffer(0);
    }
    
    @Override
    public boolean canAllocateNativeBuffer(int bufferSize) {
        final long availablePhysicalMemorySize = hcmSystem.getAvailablePhysicalMemorySize();
        // bufferSize is divided by 1024 and the reserve multiplied by 1024; e.g. bufferSize 2048
        // gives 2, a reserve of 512 gives 524288.0, and 600000 available yields 599998 > 524288.0,
        // so enough memory.
        final boolean enoughMemory = ((availablePhysicalMemorySize - (bufferSize / 1024)) > (properties.getPhysicalMemoryReservedFreeSpaceSize() * 1024.0));
        if(!enoughMemory){
            final long availablePagingFileSize = hcmSystem.getAvailablePagingFileSize();
            LogSettings.printLn("[MEMORY]: buffersize=" + (bufferSize/1024) + "  physicalMemory=" + availablePhysicalMemorySize + "  pagingFile=" + availablePagingFileSize+"  physicalMemory Reserved="+(properties.getPhysicalMemoryReservedFreeSpaceSize() * 1024.0));
        }
        return enoughMemory;
    }
    
    @Override
    public boolean streamOverloadDetected() {
       // True if either of the first two pools holds more than maxFrameCount frames, or any of the
       // three pools' frame count times frameSize exceeds its limit scaled by 1024*1024; e.g.
       // frameSize 1000000 and a limit of 100 give 104857600, so 105 unprocessed frames
       // (105000000) trigger overload.
       return (losslessStreamFrameUnprocessed.size() > maxFrameCount) ||
              (losslessStreamFrameProcessed.size() > maxFrameCount) ||
              (losslessStreamFrameUnprocessed.size() * frameSize > (properties.getFifoFrameUnprocessedSizeMax() * 1024.0 * 1024.0)) ||
              (losslessStreamFrameProcessed.size() * frameSize > (properties.getFifoFrameProcessedSizeMax() * 1024.0 * 1024.0)) ||
              (losslessStreamFrameToWrite.size() * frameSize > (properties.getFifoFameToWriteSizeMax() * 1024.0 * 1024.0));
    }
}
