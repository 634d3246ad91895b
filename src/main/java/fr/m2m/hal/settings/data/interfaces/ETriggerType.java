/*
 * Lists the trigger sources: CONTINUE, TIMER, or one of the first three coder inputs.
 */
package fr.m2m.hal.settings.data.interfaces;

/** Source that triggers the acquisitions. */
public enum ETriggerType {
    CONTINUE, TIMER, CODER_INPUT_1, CODER_INPUT_2, CODER_INPUT_3
}
