/*
 * Declaration order fixes the ordinal that is passed on, so OFF stays 0 as long as it is first.
 */
package fr.m2m.hal.settings.data.interfaces;

/**
 * Envelope mode of a TFM salvo (the ordinal goes to native code). The code names no constant;
 * OFF, like {@link EFilterMode#OFF}, is the default of a salvo.
 */
public enum ETfmEnvelopeMode {
    OFF
}
