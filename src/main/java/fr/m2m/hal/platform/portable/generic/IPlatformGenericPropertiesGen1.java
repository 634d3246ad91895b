/*
 * Adds to the platform properties a switch for FIR apodization and its five coefficients, A0
 * through A4.
 */
package fr.m2m.hal.platform.portable.generic;

import fr.m2m.hal.platform.IPlatformProperties;

public interface IPlatformGenericPropertiesGen1 extends IPlatformProperties {
    boolean getFIRApodizationEnabled();
    double getFIRApodizationCoefA0();
    double getFIRApodizationCoefA1();
    double getFIRApodizationCoefA2();
    double getFIRApodizationCoefA3();
    double getFIRApodizationCoefA4();
}
