package fr.m2m.hal.platform;

/**
 * CPU board of the device.
 */
public interface ICPUProperties {
}
