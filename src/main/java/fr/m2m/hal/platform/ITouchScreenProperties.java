package fr.m2m.hal.platform;

/**
 * Touch screen of the device.
 */
public interface ITouchScreenProperties {
}
