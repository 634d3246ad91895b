/*
 * Parameterized over the family and category pairs in the CSV source. Each run builds the support
 * through SupportFixture, configures its generator with settings suited to the category and keeps
 * the resulting acquisition information. It then applies a partial PRF change, checks that the new
 * PRF and an unchanged frame size reach the information, and streams one frame with the ids 3 and
 * 1 to check its header against them. AUTOTEST must throw UnsupportedOperationException on the
 * partial change, and its run ends there.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.m2m.hal.IAcquisitionInformationEx;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.ISettingsGeneratorPortable;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataAutotest;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;

import java.nio.ByteBuffer;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Each category of each family, through its support as the platform builds it: after a full
 * configuration, a partial PRF change reaches the acquisition information and the device (AUTOTEST
 * refuses it).
 */
class FirmwareGenericSupportTest {

    /**
     * The components are named as the interface's getters, so the record implements
     * IPartialSettingsPRF with no body.
     */
    record PRF(int getSalvoIdx, double getPRF) implements IPartialSettingsPRF {
    }

    private static IFullSettingsData settings(final EnumFirmwareCategory category) {
        switch (category) {
            case ATFM:
                return SupportFixture.atfm(16, 20, 1);
            case AUTOTEST:
                // A lambda implements IFullSettingsDataAutotest and answers true only for
                // GroupTest.HT.
                return (IFullSettingsDataAutotest) group -> group == IFullSettingsDataAutotest.GroupTest.HT;
            case TFM:
                // TFM gets a TFM salvo and a plain salvo; every other category, here STANDARD,
                // gets two plain salvos.
                return SupportFixture.generic(SupportFixture.tfmSalvo(16, 20, 1, false), SupportFixture.salvo(false, 1, 1, 10, 2, 100));
            default:
                return SupportFixture.generic(SupportFixture.salvo(true, 16, 4, 20, 1, 100), SupportFixture.salvo(false, 1, 1, 10, 2, 100));
        }
    }

    /** The frame the device streams carries the settings ids and the layout the generator computed. */
    private static void assertFrame(final ByteBuffer frame, final IAcquisitionInformationEx information, final int majorId, final int minorId) {
        // Offsets into the frame header: the frame size sits at 0x04, a constant 13 at 0x0A, and
        // the major and minor settings ids at 0x0C and 0x0E. The int at 0x4C is an offset, and the
        // short 4 bytes past it must read 0xCEAC.
        assertEquals(information.getFrameFwSize(), frame.getInt(0x04));
        assertEquals(13, frame.getShort(0x0A));
        assertEquals(majorId, frame.getShort(0x0C));
        assertEquals(minorId, frame.getShort(0x0E));
        assertEquals((short) 0xCEAC, frame.getShort(frame.getInt(0x4C) + 4));
    }

    @ParameterizedTest
    @CsvSource({"GEKKO, STANDARD", "GEKKO, TFM", "GEKKO, ATFM", "MANTIS, STANDARD", "MANTIS, TFM", "SALAMANDER, STANDARD",
        "SALAMANDER, TFM", "SALAMANDER, ATFM", "IGUANA, STANDARD", "IGUANA, TFM", "IGUANA, AUTOTEST"})
    void aPartialPRFChangeReachesTheInformationAndTheDevice(final EnumPlatform family, final EnumFirmwareCategory category) throws Exception {
        final SupportFixture fixture = new SupportFixture(family);
        final IFirmwareGenericSupport support = fixture.support(category);
        final ISettingsGeneratorPortable generator = support.getSettingsGenerator();
        final IFullSettingsData settings = settings(category);

        generator.configure(settings);
        final IAcquisitionInformationEx information = generator.getAcquisitionInformation();

        if (category == EnumFirmwareCategory.AUTOTEST) {
            assertThrows(UnsupportedOperationException.class, () -> generator.configurePartial(new PRF(0, 0.004)));
            return;
        }
        generator.configurePartial(new PRF(0, 0.004));
        final IAcquisitionInformationEx changed = generator.getAcquisitionInformation();
        // The PRF given as 0.004 reads back as 4000 for salvo 0.
        assertEquals(4000, changed.getSalvoAcquisitonInformation(0).getCurrentPRFShot(), 1e-6);
        assertEquals(information.getFrameFwSize(), changed.getFrameFwSize());
        // The ids 3 and 1 sent with the frame must come back as its major and minor ids.
        assertFrame(fixture.sendAndStreamOneFrame(category, support, (short) 3, (short) 1), changed, 3, 1);
    }
}
