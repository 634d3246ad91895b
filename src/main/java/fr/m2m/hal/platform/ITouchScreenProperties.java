/*
 * Reports three boolean capability flags of the device's touch screen.
 */
package fr.m2m.hal.platform;

/**
 * Touch screen of the device.
 */
public interface ITouchScreenProperties {

    /** @return false under emulation */
    boolean hasLinearizationMode();

    /** @return false under emulation */
    boolean hasCalibrationMode();

    boolean hasTouchScreen();
}
