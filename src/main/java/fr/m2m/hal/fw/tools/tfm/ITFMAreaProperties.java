/*
 * Getters only: a TOF grid size, a pixel size derived from it, and a validity flag.
 */
package fr.m2m.hal.fw.tools.tfm;

/**
 * Size of a TFM image area: its TOF grid and its pixels after interpolation of that grid.
 */
public interface ITFMAreaProperties {

    int getTofX();

    int getTofZ();

    int getPixelX();

    int getPixelZ();

    /** @return true when the firmware can image the area: its TOF grid fits the TOF table */
    boolean isValid();
}
