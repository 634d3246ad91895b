/*
 * Holds two folders given at construction and never replaced: the HAL configuration root and the
 * working folder. Free space is measured on the working folder's volume, the one recordings go to.
 */
package fr.m2m.hal.platform;

import fr.m2m.hal.IPlatform;

import java.io.File;

/**
 * Base of the platforms: the HAL configuration root and the working folder where recordings are
 * written.
 */
public abstract class APlatformGeneric implements IPlatform {

    private final File halRootFile;
    private final File tmpRootFile;

    protected APlatformGeneric(final File halRootFile, final File tmpRootFile) {
        this.halRootFile = halRootFile;
        this.tmpRootFile = tmpRootFile;
    }

    public File getHalRootFile() {
        return halRootFile;
    }

    public File getTmpRootFile() {
        return tmpRootFile;
    }

    /** Usable bytes on the working folder's volume. */
    @Override
    public long getStorageFreeSpace() {
        // File.getUsableSpace returns 0 when the path does not name a partition, so a missing
        // working folder reads as full rather than failing.
        return tmpRootFile.getUsableSpace();
    }
}
