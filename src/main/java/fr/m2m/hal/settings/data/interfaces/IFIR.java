/*
 * Describes the filter as a mode plus a frequency band.
 */
package fr.m2m.hal.settings.data.interfaces;

/** Reception FIR filter of a salvo; frequencies in MHz. */
public interface IFIR {
    EFIRMode getFIRMode();

    double getMinFrequency();

    double getMaxFrequency();
}
