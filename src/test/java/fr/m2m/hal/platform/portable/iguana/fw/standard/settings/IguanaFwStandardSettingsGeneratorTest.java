/*
 * Checks three behaviours of the Iguana settings generators. A current check refuses salvos whose
 * pulsers would draw too much. Each conventional HT group's voltage is linearized through its own
 * calibration table. The PA pulse width is halved, and the TFM generator of the same platform
 * halves it as well. The current and pulse-width tests use SupportFixture generators directly. The
 * HT test opens a full platform on a registry copy so it can rewrite one calibration table, and
 * restores the identification property in its finally block.
 */
package fr.m2m.hal.platform.portable.iguana.fw.standard.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.m2m.hal.IPlatform;
import fr.m2m.hal.ISalvoAcquisitionInformation;
import fr.m2m.hal.PlatformFixture;
import fr.m2m.hal.exceptions.HALHwSecurityException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.identification.HwIdentification;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGeneric;
import fr.m2m.hal.platform.portable.generic.fw.generic.SupportFixture;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.ISettingsGeneratorPortable;
import fr.m2m.hal.platform.portable.iguana.fw.tfm.settings.IguanaFwTFMSettingsGenerator;
import fr.m2m.hal.settings.data.implementations.Salvo;
import fr.m2m.hal.settings.data.implementations.TransducerEmission;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IguanaFwStandardSettingsGeneratorTest {

    /**
     * Builds a full settings set around one PA salvo, where only the pulse tension in volts
     * changes between calls.
     */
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
        // Acquisition information for salvo 0, computed from the settings set passed in.
        final ISalvoAcquisitionInformation salvo = generator.getAcquisitionInformation(paSalvo(200)).getSalvoAcquisitonInformation(0);
        assertEquals(510 / salvo.getCurrentDuration() * 200 * 1.015 / 58.5, salvo.getCurrentAverageIntensity(), 1e-9);
        // four pulsers of a group fire together
        assertEquals(4 * salvo.getCurrentAverageIntensity(), salvo.getCurrentAverageIntensityMax(), 1e-9);
        // At 200 V both limits hold, so no exception is thrown.
        generator.checkFullSettingConfiguration(paSalvo(200));

        // The current is linear in the tension, so 650 V draws 650 / 200 = 3.25 times as much and
        // breaks a limit.
        assertThrows(HALHwSecurityException.class, () -> generator.checkFullSettingConfiguration(paSalvo(650)));
    }

    /**
     * A conventional salvo on channel 2 takes the HT table of channels 3-4: on a registry copy
     * whose convHT_3-4.csv is 0.8 x the identity, 60 V gives 48.
     */
    @Test
    void eachConventionalHtGroupIsLinearizedWithItsOwnTable(@TempDir final Path dir) throws IOException {
        // Works on a registry copy, so the calibration table can be rewritten without touching the
        // shipped one.
        final Path registry = PlatformFixture.copyRegistry(dir);
        Files.write(registry.resolve("PlatformPortable/Gen2/Iguana/Calibration/convHT_3-4.csv"),
                IntStream.rangeClosed(0, 200).mapToObj(volts -> Long.toString(Math.round(0.8 * volts))).toList());
        final String shipped = System.getProperty(HwIdentification.FILE_PROPERTY);
        final IPlatform platform = PlatformFixture.create(registry.toFile(), EnumPlatform.IGUANA, PlatformFixture.mux(EnumPlatform.IGUANA), dir);
        try {
            // The firmware is selected and opened first; configure below writes into the generator
            // of the opened firmware.
            platform.selectFirmware(EnumFirmwareCategory.STANDARD);
            platform.openFirmware();
            // A conventional salvo with one element; the next line maps its element 0 to channel
            // 2.
            final Salvo salvo = SupportFixture.salvo(false, 1, 1, 2, 1, 100);
            ((TransducerEmission) salvo.transducerEmission).channelsMapping.put(0, 2);
            ((TransducerEmission) salvo.transducerEmission).pulseTension = 60;
            platform.configure(SupportFixture.generic(salvo));
            // 48 in the conv2 voltage field shows that the rewritten 3-4 table was used for
            // channel 2.
            assertEquals(48, ((IguanaFwStandardSettingsGenerator) ((PlatformGekkoGeneric<?>) platform).currentFirwmareSupport
                    .getSettingsGenerator()).getSetter().getBufferMapperSupport().getUnsignedParam("hv_pulse_voltage_conv2", 0));
        } finally {
            PlatformFixture.close(platform, shipped);
        }
    }

    /**
     * configure writes half the PA pulse width (2.5 ns steps), as a live UT change does: 150 ns
     * gives 30, and a 100 ns TFM salvo 20.
     */
    @Test
    void configureHalvesThePaPulseWidthOnStandardAndTfm() {
        final SupportFixture iguana = new SupportFixture(EnumPlatform.IGUANA);
        final IguanaFwStandardSettingsGenerator standard = (IguanaFwStandardSettingsGenerator) iguana.support(EnumFirmwareCategory.STANDARD).getSettingsGenerator();
        // Halved, 150 ns becomes 75 ns, and in 2.5 ns steps that is 75 / 2.5 = 30.
        standard.configure(SupportFixture.generic(SupportFixture.salvo(true, 4, 1, 2, 1, 150)));
        assertEquals(30, standard.getSetter().getBufferMapperSupport().getUnsignedParam("pg_pulse_width_pa", 0));

        final IguanaFwTFMSettingsGenerator tfm = (IguanaFwTFMSettingsGenerator) iguana.support(EnumFirmwareCategory.TFM).getSettingsGenerator();
        // The TFM fixture salvo pulses 100 ns, and 50 / 2.5 = 20 shows the same halving.
        tfm.configure(SupportFixture.generic(SupportFixture.tfmSalvo(4, 2, 1, false)));
        assertEquals(20, tfm.getSetter().getBufferMapperSupport().getUnsignedParam("pg_pulse_width_pa", 0));
    }
}
