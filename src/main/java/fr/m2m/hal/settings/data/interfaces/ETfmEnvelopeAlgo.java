/*
 * Lists the TFM envelope algorithms; FIR is the only one and has ordinal 0.
 */
package fr.m2m.hal.settings.data.interfaces;

/** Algorithm of the TFM envelope (the ordinal goes to native code). */
public enum ETfmEnvelopeAlgo {
    FIR
}
