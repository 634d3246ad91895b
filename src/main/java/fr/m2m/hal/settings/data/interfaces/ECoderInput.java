/*
 * Lists the coder inputs. Declaration order fixes each index, so reordering the constants changes
 * the hardware indices.
 */
package fr.m2m.hal.settings.data.interfaces;

/**
 * Coder inputs of the device, in the order of the hardware coders (1, 2, 3, time, external trigger).
 */
public enum ECoderInput {
    INPUT_1, INPUT_2, INPUT_3, INPUT_TIME, INPUT_TRIGGER;

    /** Hardware index of the input, also its bit in the coder masks. */
    public int getIdx() {
        // Follows declaration order, so INPUT_1 is 0 and INPUT_TRIGGER is 4.
        return ordinal();
    }
}
