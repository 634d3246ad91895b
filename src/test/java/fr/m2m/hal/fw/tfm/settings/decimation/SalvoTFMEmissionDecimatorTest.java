/*
 * Checks that SalvoTFMEmissionDecimator presents a TFM salvo with only some of its timeslots, in
 * order and as the same objects, while leaving the salvo itself untouched. It also checks that
 * FullSettingsDataGenericSalvoAgregator returns the salvo list it was given and takes its other
 * values from the settings.
 */
package fr.m2m.hal.fw.tfm.settings.decimation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import fr.m2m.hal.settings.data.implementations.SalvoTFM;
import fr.m2m.hal.settings.data.implementations.TimeslotTFM;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;

import java.util.List;
import org.junit.jupiter.api.Test;

class SalvoTFMEmissionDecimatorTest {

    @Test
    void keepsTheShotsFiringOneElementOutOfTheFactor() {
        final SalvoTFM salvo = new SalvoTFM();
        salvo.pixelXCount = 64;
        // Timeslot n fires element n only, with a zero delay, for elements 0 to 7.
        for (int element = 0; element < 8; element++) {
            final TimeslotTFM ts = new TimeslotTFM();
            ts.emissionDelays.put(element, 0d);
            salvo.timeslots.add(ts);
        }
        salvo.timeslots.add(new TimeslotTFM()); // fires nothing: kept

        // With factor 4 the timeslots firing elements 0 and 4 are kept, plus the one that fires
        // nothing: 3 of the 9.
        final SalvoTFMEmissionDecimator decimated = new SalvoTFMEmissionDecimator(salvo, 4);

        assertEquals(3, decimated.getTimeslotCount());
        // The kept timeslots are the salvo's own objects, in their original order.
        assertSame(salvo.timeslots.get(0), decimated.getTimeslot(0));
        assertSame(salvo.timeslots.get(4), decimated.getTimeslot(1));
        assertSame(salvo.timeslots.get(8), decimated.getTimeslots().get(2));
        // Values that do not depend on the timeslots pass through from the salvo.
        assertEquals(64, decimated.getPixelXCount());
        // Decimating does not remove timeslots from the salvo it wraps.
        assertEquals(9, salvo.getTimeslotCount());

        final FullSettingsDataGeneric settings = new FullSettingsDataGeneric();
        settings.amplitudeRefValue = 100;
        final List<ISalvoBase> salvoes = List.of(decimated);
        final FullSettingsDataGenericSalvoAgregator view = new FullSettingsDataGenericSalvoAgregator(settings, salvoes);
        // The exact list instance is returned, not a copy.
        assertSame(salvoes, view.getSalvoes());
        assertEquals(100, view.getAmplitudeRefValue());
    }
}
