package fr.m2m.hal.platform;

/**
 * A remote connection to a platform; portable devices have none.
 */
public interface IPlatformConnection {
}
