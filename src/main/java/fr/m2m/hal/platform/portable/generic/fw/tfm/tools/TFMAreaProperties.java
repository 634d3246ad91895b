/*
 * Immutable sizes of one TFM area: the TOF grid in X and Z, the pixel grid in X and Z, and the
 * largest TOF count the area may hold.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.tools;

import fr.m2m.hal.fw.tools.tfm.ITFMAreaProperties;

/**
 * TOF grid and interpolated pixel grid of one TFM image area.
 */
public class TFMAreaProperties implements ITFMAreaProperties {

    private final int tofX;
    private final int tofZ;
    private final int pixelX;
    private final int pixelZ;
    /**
     * This field is public, unlike the grid fields. It is the capacity that isValid compares the
     * TOF grid against.
     */
    public final int countOfTofMax;

    public TFMAreaProperties(final int tofX, final int tofZ, final int pixelX, final int pixelZ, final int countOfTofMax) {
        this.tofX = tofX;
        this.tofZ = tofZ;
        this.pixelX = pixelX;
        this.pixelZ = pixelZ;
        this.countOfTofMax = countOfTofMax;
    }

    public int getTofX() {
        return tofX;
    }

    public int getTofZ() {
        return tofZ;
    }

    @Override
    public int getPixelX() {
        return pixelX;
    }

    @Override
    public int getPixelZ() {
        return pixelZ;
    }

    /**
     * Valid when the grid has at least 2 TOF in X and fits in countOfTofMax.
     */
    public boolean isValid() {
        // Only the TOF grid is checked; the pixel counts are not. With countOfTofMax 512, a 4 by
        // 100 grid is valid (400), an 8 by 100 grid is not (800), and tofX 1 always fails.
        return (tofX >= 2) && (tofX * tofZ <= countOfTofMax);
    }
}
