/*
 * Lists the reception FIR modes, from off through band-pass.
 */
package fr.m2m.hal.settings.data.interfaces;

/** Mode of the reception FIR filter. */
public enum EFIRMode {
    FIR_OFF, FIR_DEFAULT, FIR_LOWPASS, FIR_HIGHPASS, FIR_BANDPASS
}
