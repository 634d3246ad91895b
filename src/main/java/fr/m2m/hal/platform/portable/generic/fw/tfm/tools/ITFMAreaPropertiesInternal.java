/*
 * Extends the area properties with TOF and pixel counts for each of the two Z banks, Za and Zb,
 * each read separately.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.tools;

import fr.m2m.hal.fw.tools.tfm.ITFMAreaProperties;

/**
 * TFM area whose Z range is split into two banks, Za and Zb.
 */
public interface ITFMAreaPropertiesInternal extends ITFMAreaProperties {

    int getTofZa();

    int getTofZb();

    int getPixelZa();

    int getPixelZb();
}
