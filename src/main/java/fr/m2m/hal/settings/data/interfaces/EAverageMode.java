/*
 * Ties each averaging mode to its number of averaged acquisitions; DISABLED, with a step of 1, is
 * the only mode declared.
 */
package fr.m2m.hal.settings.data.interfaces;

/**
 * Averaging of the reception: each mode averages {@link #getStep()} acquisitions.
 */
public enum EAverageMode {
    DISABLED(1);

    private final int step;

    EAverageMode(final int step) {
        this.step = step;
    }

    /** Number of acquisitions averaged (1 when averaging is off). */
    public int getStep() {
        return step;
    }
}
