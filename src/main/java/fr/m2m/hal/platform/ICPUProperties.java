package fr.m2m.hal.platform;

/**
 * CPU board of the device.
 */
public interface ICPUProperties extends IHardwareRevision {

    /** @return A for CPU revisions 0 and 1, B for revision 2 and under emulation, C otherwise */
    Revision getRevision();
}
