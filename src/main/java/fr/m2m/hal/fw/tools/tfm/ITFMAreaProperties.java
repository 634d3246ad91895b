package fr.m2m.hal.fw.tools.tfm;

/**
 * Size of a TFM image area in pixels, after interpolation of the TOF grid.
 */
public interface ITFMAreaProperties {

    int getPixelX();

    int getPixelZ();
}
