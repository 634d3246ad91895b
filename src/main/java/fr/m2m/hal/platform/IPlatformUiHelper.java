package fr.m2m.hal.platform;

/**
 * User interface callbacks the program may hand to the builder; the portable builder uses none.
 */
public interface IPlatformUiHelper {
}
