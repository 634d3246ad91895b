/*
 * Adds a FIR minimum frequency for enabling IIR and three pulser intensity maxima.
 */
package fr.m2m.hal.platform.portable.generic;

import fr.m2m.hal.platform.IPlatformProperties;

public interface IPlatformGenericPropertiesGen2 extends IPlatformProperties {
    double getFIRFreqMinEnableIIR();
    double getPaPulserIntensityMax();
    double getPaPulserGroupIntensityMax();
    double getConvPulserIntensityMax();
}
