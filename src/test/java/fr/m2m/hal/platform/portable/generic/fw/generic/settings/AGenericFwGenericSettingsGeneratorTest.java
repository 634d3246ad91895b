/*
 * Checks that the Gekko STANDARD settings generator accepts a small valid set and refuses a
 * too-large frame, a PRF above the maximum given either as a full set or as a partial PRF change,
 * and pulse widths outside the conventional or phased-array ranges. Each refused case differs from
 * the valid one in a single argument of salvo().
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.m2m.hal.exceptions.HALInvalidPRFException;
import fr.m2m.hal.exceptions.HALInvalidValueRangeException;
import fr.m2m.hal.exceptions.HALTooManyData;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.fw.generic.SupportFixture;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;

import org.junit.jupiter.api.Test;

/** Validation of a settings set before it is applied, on the Gekko STANDARD firmware. */
class AGenericFwGenericSettingsGeneratorTest {

    /**
     * Partial settings that change the PRF of the salvo at getSalvoIdx; component names are the
     * getter names.
     */
    record PRF(int getSalvoIdx, double getPRF) implements IPartialSettingsPRF {
    }

    /**
     * Built in a field initializer, so each test instance gets its own fixture and generator;
     * JUnit Jupiter creates one instance per test method by default.
     */
    private final ISettingsGeneratorPortable generator = new SupportFixture(EnumPlatform.GEKKO).support(EnumFirmwareCategory.STANDARD)
            .getSettingsGenerator();

    @Test
    void aFrameTooLargeAPrfAboveTheMaximumOrAPulseWidthOutOfRangeIsRefused() {
        // One channel, one timeslot, 10 µs, 1 kHz, 100 ns; it must pass, so each refusal below
        // comes from the argument changed.
        final FullSettingsDataGeneric valid = SupportFixture.generic(SupportFixture.salvo(false, 1, 1, 10, 1, 100));
        generator.checkFullSettingConfiguration(valid);

        // 64 timeslots of 2 ms at 100 MHz: 25 MB of signal, above the 16 MiB a frame may take
        assertThrows(HALTooManyData.class,
                () -> generator.checkFullSettingConfiguration(SupportFixture.generic(SupportFixture.salvo(false, 1, 64, 2000, 0.1, 100))));
        // 20 kHz is the platform's highest PRF
        assertThrows(HALInvalidPRFException.class,
                () -> generator.checkFullSettingConfiguration(SupportFixture.generic(SupportFixture.salvo(false, 1, 1, 10, 25, 100))));
        // 0.025 is 25 kHz in the /1000 form salvo() stores, the same rate refused above for the
        // full set.
        assertThrows(HALInvalidPRFException.class, () -> generator.checkPartialSettingConfiguration(valid, new PRF(0, 0.025)));
        // conventional pulses: 20 to 1000 ns
        assertThrows(HALInvalidValueRangeException.class,
                () -> generator.checkFullSettingConfiguration(SupportFixture.generic(SupportFixture.salvo(false, 1, 1, 10, 1, 1500))));
    }

    /** A phased-array salvo's pulse width is checked against the PA range, 20 to 500 ns. */
    @Test
    void aPhasedArrayPulseWidthOutOfThePaRangeIsRefused() {
        // 700 ns lies inside the conventional 20 to 1000 ns range, so only the phased-array range
        // can refuse it.
        assertThrows(HALInvalidValueRangeException.class,
                () -> generator.checkFullSettingConfiguration(SupportFixture.generic(SupportFixture.salvo(true, 1, 1, 10, 1, 700))));
    }
}
