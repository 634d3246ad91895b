package fr.m2m.hal.settings.data.interfaces;

/**
 * Envelope mode of a TFM salvo (the ordinal goes to native code). The code names no constant, so
 * none is declared here.
 */
public enum ETfmEnvelopeMode {
}
