/*
 * Reports operating system facts: its revision, whether it runs for real, and access sessions.
 */
package fr.m2m.hal.platform;

/**
 * Operating system of the device.
 */
public interface IOSProperties extends IHardwareRevision {

    Revision getRevision();

    boolean hasWindowsAccessSession();

    /** @return false under emulation */
    boolean isRealSystem();
}
