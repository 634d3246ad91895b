/*
 * Reports a single capability of the device's graphics processor, hasGPUCompatible.
 */
package fr.m2m.hal.platform;

/**
 * Graphics processor of the device.
 */
public interface IGPUProperties {

    boolean hasGPUCompatible();
}
