/*
 * Checks the Iguana autotest settings through two entry points. The command-line helper, driven by
 * system properties, writes a settings binary whose header words are checked against sizes counted
 * from the shipped tables. The autotest settings generator sets only the flags of the enabled test
 * groups, and the frame streamed back declares a matching autotest block. The first test swaps the
 * hardware identification property and releases HwIdentification.get() both before and after the
 * helper runs.
 */
package fr.m2m.hal.platform.portable.iguana.fw.autotest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.identification.HwIdentification;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.SupportFixture;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.iguana.fw.autotest.settings.IguanaFwAutoTestSettingsGenerator;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataAutotest;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataAutotest.GroupTest;

class IguanaFwAutotestSettingsHelperTest {

    /**
     * Shipped autotest firmware folder, with a trailing slash so file names can be appended
     * directly.
     */
    private static final String FW = "registry/PlatformPortable/Gen2/Iguana/FWAUTOTEST/";

    @Test
    void writesTheSettingsOfTheEnabledTestsOnTheShippedFiles(@TempDir final Path dir) throws IOException {
        // A minimal identification file naming only the platform and its revision.
        Path identification = Files.writeString(dir.resolve("hw.properties"), "Platform=IGUANA\nPlatformRevision=0\n");
        Path out = dir.resolve("settings.bin");
        String previous = System.getProperty(HwIdentification.FILE_PROPERTY);
        System.setProperty(HwIdentification.FILE_PROPERTY, identification.toString());
        // The helper reads all its inputs from system properties: the two tables, one timeslot,
        // size adjustment on, and the output file.
        System.setProperty("SETTINGS_CSV", FW + "settings.csv");
        System.setProperty("GROUPS_CSV", FW + "groups.csv");
        System.setProperty("TIMESLOT_COUNT", "1");
        System.setProperty("ADJUST_TEST_SIZE", "true");
        System.setProperty("SETTINGS_BIN_OUT", out.toString());
        try {
            // Released first, so the identification read by the helper is the file set just above.
            HwIdentification.get().release();
            IguanaFwAutotestSettingsHelper.main(new String[0]);
        } finally {
            // Released again and the property put back, so later tests do not see this
            // identification.
            HwIdentification.get().release();
            if (previous == null) {
                System.clearProperty(HwIdentification.FILE_PROPERTY);
            } else {
                System.setProperty(HwIdentification.FILE_PROPERTY, previous);
            }
        }

        // Every int below is read in native byte order.
        ByteBuffer settings = ByteBuffer.wrap(Files.readAllBytes(out)).order(ByteOrder.nativeOrder());
        // at_* enable 10 groups holding 17 tests in testsDescription.csv: 28 + 10 * 4 + 17 * 6
        int autotest = 170;
        // header 84, footer 6 + 4 bytes of padding to a multiple of 8
        assertEquals(13, settings.getInt(0), "settings_version");
        // 84 + 170 + 10 = 264 bytes for the whole frame.
        assertEquals(84 + autotest + 10, settings.getInt(12), "size_frame_lossless");
        // The footer starts right after the autotest block, at 84 + 170 = 254.
        assertEquals(84 + autotest, settings.getInt(32), "addr_footer_lossless");
        assertEquals(10, settings.getInt(36), "size_footer_lossless");
        assertEquals(autotest, settings.getInt(40), "size_fw_packet_autotest");
    }

    /**
     * With DDR_0 and HT enabled, configure sets their flags alone, and the frames the device
     * streams declare the autotest block the frame size counts for them: 28 + 2 * 4 + 4 tests * 6.
     */
    @Test
    void configureSendsTheEnabledTestsAndTheirBlockSize() throws InterruptedException {
        final FullSettingsDataAutotest settings = new FullSettingsDataAutotest();
        settings.enableTest(GroupTest.DDR_0);
        settings.enableTest(GroupTest.HT);
        final SupportFixture iguana = new SupportFixture(EnumPlatform.IGUANA);
        final IFirmwareGenericSupport support = iguana.support(EnumFirmwareCategory.AUTOTEST);
        support.getSettingsGenerator().configure(settings);
        final IBufferMapperSupport buffer = ((IguanaFwAutoTestSettingsGenerator) support.getSettingsGenerator()).getSetter()
                .getBufferMapperSupport();
        // Only the enabled groups read 1; at_ddr_1 keeps 0 even though DDR_0 is on.
        assertEquals(1, buffer.getUnsignedParam("at_ddr_0", 0));
        assertEquals(0, buffer.getUnsignedParam("at_ddr_1", 0));
        assertEquals(1, buffer.getUnsignedParam("at_ht", 0));
        // Word 0x48 of the streamed frame: 28 + 8 + 24 = 60 bytes for two groups holding four
        // tests.
        assertEquals(60, iguana.sendAndStreamOneFrame(EnumFirmwareCategory.AUTOTEST, support, (short) 1, (short) 0).getInt(0x48),
                "autotest slot size");
    }
}
