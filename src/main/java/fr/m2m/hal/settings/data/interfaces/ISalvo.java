/*
 * Narrows the salvo base for conventional salvoes: timeslots come back as ITimeslot, and gates and
 * a signal type are added.
 */
package fr.m2m.hal.settings.data.interfaces;

import java.util.List;

/** A conventional salvo, producing gates and peaks. */
public interface ISalvo extends ISalvoBase {
    @Override
    ITimeslot getTimeslot(int index);

    List<IGate> getGates();

    ESignalType getSignalType();
}
