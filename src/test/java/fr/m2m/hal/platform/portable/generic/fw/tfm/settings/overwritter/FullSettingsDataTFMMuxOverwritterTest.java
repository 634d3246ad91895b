/*
 * Checks that the TFM mux overwriter wraps a full settings set and splits every TFM timeslot into
 * timeslots that each hold a share of the reception channels. Each split timeslot is a clone that
 * keeps the emission delays. Conventional salvoes come back as the very same objects.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings.overwritter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import fr.m2m.hal.settings.data.implementations.Salvo;
import fr.m2m.hal.settings.data.implementations.SalvoTFM;
import fr.m2m.hal.settings.data.implementations.TimeslotTFM;
import fr.m2m.hal.settings.data.implementations.TransducerReception;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.ITimeslotTFM;

import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;

class FullSettingsDataTFMMuxOverwritterTest {

    @Test
    void splitsEachTimeslotByMuxSlotOnClonesAndPassesTheRestThrough() {
        // Four reception channels map to themselves, with reception delays 0, 10, 20 and 30;
        // emission element 5 has delay 1.5.
        final TransducerReception reception = new TransducerReception();
        final TimeslotTFM ts = new TimeslotTFM();
        ts.emissionDelays.put(5, 1.5);
        for (int ch = 0; ch < 4; ch++) {
            reception.channelsMapping.put(ch, ch);
            ts.receptionDelays.put(ch, ch * 10d);
        }
        final SalvoTFM tfm = new SalvoTFM();
        tfm.transducerReception = reception;
        tfm.timeslots.add(ts);
        tfm.isDoubleBankModeEnabled = true;
        final Salvo conventional = new Salvo();
        final FullSettingsDataGeneric settings = new FullSettingsDataGeneric();
        settings.salvoes.add(tfm);
        settings.salvoes.add(conventional);

        // With these arguments the four channels come out two per timeslot.
        final FullSettingsDataTFMMuxOverwritter mux = new FullSettingsDataTFMMuxOverwritter(settings, 4, 2);

        final ISalvoTFM split = (ISalvoTFM) mux.getSalvoes().get(0);
        // The conventional salvo is passed through as the same object, not copied.
        assertSame(conventional, mux.getSalvoes().get(1));
        // Three timeslots: two hold the channel pairs, and the third has no reception channel at
        // all.
        assertEquals(3, split.getTimeslotCount());
        final ITimeslotTFM first = split.getTimeslot(0);
        assertEquals(Map.of(0, 0d, 1, 10d), first.getReceptionDelays());
        assertEquals(Map.of(2, 20d, 3, 30d), split.getTimeslot(1).getReceptionDelays());
        // Each clone keeps the source timeslot's emission delay.
        assertEquals(1.5, first.getEmissionDelay(5));
        assertEquals(Set.of(), split.getTimeslot(2).getReceptionActiveChannels());
        // the clones own their maps: the source timeslot keeps all its channels
        assertEquals(Set.of(0, 1, 2, 3), ts.getReceptionActiveChannels());
    }
}
