/*
 * Declaration order sets the ordinals, so OFF keeps ordinal 0 while it stays first.
 */
package fr.m2m.hal.settings.data.interfaces;

/** Column high-pass filter of the TFM post-processing (the ordinal goes to native code). */
public enum EFilterMode {
    OFF
}
