/*
 * Lists the A-scan signal types; ENVELOPE is the only one declared.
 */
package fr.m2m.hal.settings.data.interfaces;

/** Type of the A-scan signal of a salvo. */
public enum ESignalType {
    ENVELOPE
}
