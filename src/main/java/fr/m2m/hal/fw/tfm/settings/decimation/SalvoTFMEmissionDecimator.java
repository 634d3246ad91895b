/*
 * Builds, once in the constructor, a filtered copy of the base salvo's timeslot list. The three
 * timeslot getters answer from that copy, while every other member passes through the overwriter
 * superclass to the base. Changes made to the base's timeslots after construction are not seen.
 */
package fr.m2m.hal.fw.tfm.settings.decimation;

import fr.m2m.hal.settings.data.implementations.overwritter.ASalvoTFMOverwritter;
import fr.m2m.hal.settings.data.interfaces.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.ITimeslotBase;
import fr.m2m.hal.settings.data.interfaces.ITimeslotTFM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * View of a TFM salvo that fires one emission element out of decimationFactor: it keeps, in their
 * order, the timeslots firing an element whose index is a multiple of the factor (and those firing
 * none, such as the spare timeslot of the double bank mode). The other members are those of the
 * base salvo; the digital gains make up for the fewer emissions (boost mode).
 */
public class SalvoTFMEmissionDecimator extends ASalvoTFMOverwritter {
    /**
     * Indices into this list differ from the base's: getTimeslot(1) is the second kept timeslot.
     */
    private final List<ITimeslotTFM> timeslots = new ArrayList<>();

    public SalvoTFMEmissionDecimator(final ISalvoTFM base, final int decimationFactor) {
        super(base);
        for (int i = 0; i < base.getTimeslotCount(); i++) {
            final ITimeslotTFM ts = base.getTimeslot(i);
            // With factor 2 and timeslots firing {0}, {1}, {2, 3}, {1, 3} and {}, the kept ones
            // are {0}, {2, 3} and {}. Any one multiple keeps a timeslot. Factor 1 keeps all.
            // Factor 0 throws ArithmeticException once a timeslot fires something.
            if (ts.getEmissionActiveChannels().isEmpty()
                    || ts.getEmissionActiveChannels().stream().anyMatch(e -> e % decimationFactor == 0)) {
                timeslots.add(ts);
            }
        }
    }

    @Override
    public int getTimeslotCount() {
        return timeslots.size();
    }

    @Override
    public ITimeslotTFM getTimeslot(final int index) {
        // An index at or past the kept count throws IndexOutOfBoundsException.
        return timeslots.get(index);
    }

    @Override
    public List<ITimeslotBase> getTimeslots() {
        // A read-only view over the kept list, not a snapshot.
        return Collections.unmodifiableList(timeslots);
    }
}
