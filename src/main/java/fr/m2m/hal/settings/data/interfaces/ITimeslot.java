package fr.m2m.hal.settings.data.interfaces;

/** Timeslot of a conventional salvo. */
public interface ITimeslot extends ITimeslotBase {
    /** TCG of the timeslot, or null for none. */
    ITCGCurve getTCGCurve();
}
