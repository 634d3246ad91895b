/*
 * Holds the shared four-value revision enum, A to D, for the board property interfaces.
 */
package fr.m2m.hal.platform;

/**
 * Gives its sub-interfaces the board revision enum. A hardware revision number is its ordinal: 0 is
 * A, 1 is B, and so on (Iguana boards go up to revision 3).
 */
public interface IHardwareRevision {

    enum Revision {
        A, B, C, D
    }
}
