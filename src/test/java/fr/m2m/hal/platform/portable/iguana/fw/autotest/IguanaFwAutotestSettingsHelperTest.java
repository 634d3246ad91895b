package fr.m2m.hal.platform.portable.iguana.fw.autotest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.m2m.hal.identification.HwIdentification;

class IguanaFwAutotestSettingsHelperTest {

    private static final String FW = "registry/PlatformPortable/Gen2/Iguana/FWAUTOTEST/";

    @Test
    void writesTheSettingsOfTheEnabledTestsOnTheShippedFiles(@TempDir final Path dir) throws IOException {
        Path identification = Files.writeString(dir.resolve("hw.properties"), "Platform=IGUANA\nPlatformRevision=0\n");
        Path out = dir.resolve("settings.bin");
        String previous = System.getProperty(HwIdentification.FILE_PROPERTY);
        System.setProperty(HwIdentification.FILE_PROPERTY, identification.toString());
        System.setProperty("SETTINGS_CSV", FW + "settings.csv");
        System.setProperty("GROUPS_CSV", FW + "groups.csv");
        System.setProperty("TIMESLOT_COUNT", "1");
        System.setProperty("ADJUST_TEST_SIZE", "true");
        System.setProperty("SETTINGS_BIN_OUT", out.toString());
        try {
            HwIdentification.get().release();
            IguanaFwAutotestSettingsHelper.main(new String[0]);
        } finally {
            HwIdentification.get().release();
            if (previous == null) {
                System.clearProperty(HwIdentification.FILE_PROPERTY);
            } else {
                System.setProperty(HwIdentification.FILE_PROPERTY, previous);
            }
        }

        ByteBuffer settings = ByteBuffer.wrap(Files.readAllBytes(out)).order(ByteOrder.nativeOrder());
        // at_* enable 10 groups holding 17 tests in testsDescription.csv: 28 + 10 * 4 + 17 * 6
        int autotest = 170;
        // header 84, footer 6 + 4 bytes of padding to a multiple of 8
        assertEquals(13, settings.getInt(0), "settings_version");
        assertEquals(84 + autotest + 10, settings.getInt(12), "size_frame_lossless");
        assertEquals(84 + autotest, settings.getInt(32), "addr_footer_lossless");
        assertEquals(10, settings.getInt(36), "size_footer_lossless");
        assertEquals(autotest, settings.getInt(40), "size_fw_packet_autotest");
    }
}
