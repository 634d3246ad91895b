package fr.m2m.hal.fw.properties;

/**
 * Properties of a self-test firmware.
 */
public interface IGekkoGenericFwAutoTestProperties extends IHALFirmwareProperties {
}
