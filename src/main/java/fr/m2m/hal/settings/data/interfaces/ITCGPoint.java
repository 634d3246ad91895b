/*
 * Read-only pair: a time and the gain that applies at it.
 */
package fr.m2m.hal.settings.data.interfaces;

/** One point of a TCG curve. */
public interface ITCGPoint {
    double getTime();

    double getGain();
}
