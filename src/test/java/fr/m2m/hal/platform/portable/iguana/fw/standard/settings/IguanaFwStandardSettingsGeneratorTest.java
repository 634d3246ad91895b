package fr.m2m.hal.platform.portable.iguana.fw.standard.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.m2m.hal.ISalvoAcquisitionInformation;
import fr.m2m.hal.exceptions.HALHwSecurityException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.fw.generic.SupportFixture;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.ISettingsGeneratorPortable;
import fr.m2m.hal.settings.data.implementations.Salvo;
import fr.m2m.hal.settings.data.implementations.TransducerEmission;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;

import org.junit.jupiter.api.Test;

class IguanaFwStandardSettingsGeneratorTest {

    private static FullSettingsDataGeneric paSalvo(final double tension) {
        final Salvo salvo = SupportFixture.salvo(true, 64, 1, 2, 20, 500);
        ((TransducerEmission) salvo.transducerEmission).pulseTension = tension;
        return SupportFixture.generic(salvo);
    }

    /**
     * 64 elements pulsing 500 ns at 20 kHz: each pulser draws (500 + 10) ns / shot duration x V x
     * 1.015 / 58.5 ohm; the platform allows less than 100 mA per pulser and 400 mA per group of
     * pulsers.
     */
    @Test
    void aSalvoDrawingTooMuchCurrentFromThePulsersIsRefused() {
        final ISettingsGeneratorPortable generator = new SupportFixture(EnumPlatform.IGUANA).support(EnumFirmwareCategory.STANDARD)
                .getSettingsGenerator();
        final ISalvoAcquisitionInformation salvo = generator.getAcquisitionInformation(paSalvo(200)).getSalvoAcquisitonInformation(0);
        assertEquals(510 / salvo.getCurrentDuration() * 200 * 1.015 / 58.5, salvo.getCurrentAverageIntensity(), 1e-9);
        // four pulsers of a group fire together
        assertEquals(4 * salvo.getCurrentAverageIntensity(), salvo.getCurrentAverageIntensityMax(), 1e-9);
        generator.checkFullSettingConfiguration(paSalvo(200));

        assertThrows(HALHwSecurityException.class, () -> generator.checkFullSettingConfiguration(paSalvo(650)));
    }
}
