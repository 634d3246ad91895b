/*
 * Checks that MantisFwTFMDataGenericOverwritter changes only the conventional (non-phased-array)
 * salvo of the settings it wraps. Its receive channel mapping reads 0, while the wrapped settings
 * keep their values. The phased-array and TFM salvoes are expected back as the very same objects.
 */
package fr.m2m.hal.platform.portable.mantis.fw.tfm.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import fr.m2m.hal.settings.data.implementations.Salvo;
import fr.m2m.hal.settings.data.implementations.SalvoTFM;
import fr.m2m.hal.settings.data.implementations.TransducerEmission;
import fr.m2m.hal.settings.data.implementations.TransducerReception;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.ISalvo;

import org.junit.jupiter.api.Test;

class MantisFwTFMDataGenericOverwritterTest {

    /**
     * Builds a Salvo whose emission carries the given phased-array flag and whose reception maps
     * channel 3 to channel 7, so a remap shows on that single entry.
     */
    private static Salvo salvo(final boolean phasedArray) {
        final Salvo salvo = new Salvo();
        final TransducerEmission emission = new TransducerEmission();
        emission.isPhasedArray = phasedArray;
        salvo.transducerEmission = emission;
        final TransducerReception reception = new TransducerReception();
        reception.channelsMapping.put(3, 7);
        salvo.transducerReception = reception;
        return salvo;
    }

    /**
     * The assertions read getSalvoes() by position, so the add order below fixes the indexes: 0
     * conventional, 1 phased array, 2 TFM.
     */
    @Test
    void conventionalSalvoesReceiveOnChannelZero() {
        final Salvo conventional = salvo(false);
        final Salvo phasedArray = salvo(true);
        final SalvoTFM tfm = new SalvoTFM();
        final FullSettingsDataGeneric settings = new FullSettingsDataGeneric();
        settings.salvoes.add(conventional);
        settings.salvoes.add(phasedArray);
        settings.salvoes.add(tfm);

        final MantisFwTFMDataGenericOverwritter data = new MantisFwTFMDataGenericOverwritter(settings);

        // The conventional salvo comes back with channel 3 mapped to 0 instead of the 7 set by the
        // helper.
        final ISalvo overwritten = (ISalvo) data.getSalvoes().get(0);
        assertEquals(0, overwritten.getTransducerReception().getChannelMapping(3));
        // The input salvo still maps 3 to 7, so the overwritter must give a salvo of its own
        // rather than edit the reception it was handed.
        assertEquals(7, conventional.getTransducerReception().getChannelMapping(3));
        // assertSame, not assertEquals: the phased-array and TFM salvoes must pass through as the
        // identical objects, untouched.
        assertSame(phasedArray, data.getSalvoes().get(1));
        assertSame(tfm, data.getSalvoes().get(2));
    }
}
