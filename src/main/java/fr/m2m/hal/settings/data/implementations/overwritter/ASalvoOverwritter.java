/*
 * Adds the conventional-salvo members to the shared forwarding, reading timeslots, gates and
 * signal type from the wrapped ISalvo at each call.
 */
package fr.m2m.hal.settings.data.implementations.overwritter;

import fr.m2m.hal.settings.data.interfaces.ESignalType;
import fr.m2m.hal.settings.data.interfaces.IGate;
import fr.m2m.hal.settings.data.interfaces.ISalvo;
import fr.m2m.hal.settings.data.interfaces.ITimeslot;

import java.util.List;

/** View of a conventional salvo: every member not overridden is read from the wrapped salvo. */
public abstract class ASalvoOverwritter extends ASalvoBaseOverwritter<ISalvo> implements ISalvo {

    protected ASalvoOverwritter(final ISalvo base) {
        super(base);
    }

    @Override
    public ITimeslot getTimeslot(final int index) {
        // Narrows the return type to ITimeslot, so callers holding an ISalvo view get conventional
        // timeslots without a cast.
        return base.getTimeslot(index);
    }

    @Override
    public List<IGate> getGates() {
        return base.getGates();
    }

    @Override
    public ESignalType getSignalType() {
        return base.getSignalType();
    }
}
