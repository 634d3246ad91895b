/*
 * Conventional timeslot. It holds the shared per-channel delays plus one optional TCG curve,
 * returned as set.
 */
package fr.m2m.hal.settings.data.implementations;

import fr.m2m.hal.settings.data.interfaces.ITCGCurve;
import fr.m2m.hal.settings.data.interfaces.ITimeslot;

/** Timeslot of a conventional salvo. */
public class Timeslot extends ATimeslotBase implements ITimeslot {
    /** Null for no TCG. */
    public ITCGCurve tcgCurve;

    public Timeslot() {
    }

    @Override
    public ITCGCurve getTCGCurve() {
        return tcgCurve;
    }
}
