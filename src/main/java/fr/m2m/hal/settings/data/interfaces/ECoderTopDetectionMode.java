/*
 * Lists the two decoding schemes that a coder input can use.
 */
package fr.m2m.hal.settings.data.interfaces;

/** How the pulses of a coder input are decoded. */
public enum ECoderTopDetectionMode {
    QUADRATURE, CLOCK_AND_DIRECTION
}
