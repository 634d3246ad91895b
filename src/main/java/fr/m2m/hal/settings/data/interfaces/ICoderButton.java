/*
 * Extends a coder input with a long-press duration and the set of coder inputs that a long press
 * resets, given as an iterable.
 */
package fr.m2m.hal.settings.data.interfaces;

/** A coder input used as a push button: a long press resets the given coders. */
public interface ICoderButton extends ICoderInput {

    /** Duration of a long press, as the firmware encodes it. */
    interface ILongPressDuration {
        int getFwValue();
    }

    ILongPressDuration getLongPressDuration();

    Iterable<ECoderInput> getCoderInputResetByLongPress();
}
