/*
 * Tests that a settings buffer mapper built from a group table and a settings table puts each
 * named setting at the byte offset its layout implies, enforces each field's bit width and sign,
 * and picks up edits to the table when the platform reloads its mapping. The expected offsets are
 * not hard-coded: iterationSize recounts the shipped settings table, so the assertions follow the
 * CSV as it changes. initializeWithDefaultValues sizes the buffer for a timeslot count. Calling it
 * again with another count gives a new buffer, and every group after the per-timeslot one moves.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.m2m.hal.IPlatform;
import fr.m2m.hal.PlatformFixture;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.identification.HwIdentification;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;

class BufferMapperSupportTest {

    /**
     * Shipped Iguana standard firmware folder, resolved against the working directory, so these
     * tests expect to run from the project root.
     */
    private static final File IGUANA_STANDARD = new File("registry/PlatformPortable/Gen2/Iguana/FWSTANDARD");

    /**
     * Builds a mapper from the groups.csv and settings.csv of one firmware folder.
     */
    private static BufferMapperSupport load(final File folder) {
        return new BufferMapperSupport(
                new GroupGenerator(new File(folder, "groups.csv"), new File(folder, "settings.csv")));
    }

    /** Bytes of one iteration of a group, counted straight from settings.csv: one word per field at bit 0. */
    private static int iterationSize(final String group) throws IOException {
        // Reads rows split on ';', with the bit offset in column 2 and the group in column 3;
        // lines starting with '#' are skipped. Counting only the rows at bit 0 counts words,
        // because a field packed into a shared word has a non-zero offset.
        try (Stream<String> lines = Files.lines(new File(IGUANA_STANDARD, "settings.csv").toPath())) {
            // Each word is 4 bytes, so a group with five rows at bit 0 gives 20 bytes per
            // iteration.
            return 4 * (int) lines.filter(l -> !l.startsWith("#")).map(l -> l.split(";"))
                    .filter(f -> f[3].equals(group) && f[2].equals("0")).count();
        }
    }

    @Test
    void writesEachSettingAtTheAddressOfTheLayout() throws IOException {
        BufferMapperSupport mapper = load(IGUANA_STANDARD);
        // Three timeslots, so setting_dynamic repeats three times, and that fixes where every
        // later group starts.
        mapper.initializeWithDefaultValues(3);
        ByteBuffer buffer = mapper.getBuffer();

        // size_frame_lossless is the fourth header word, at byte 12. getInt reads it in the
        // buffer's own byte order.
        mapper.setUnsignedValue("size_frame_lossless", 0, 4096);
        assertEquals(4096, buffer.getInt(12));
        assertEquals(13, buffer.getInt(0), "default of settings_version");

        // setting_dynamic follows the header and the static group, one iteration per timeslot
        int dynamic = iterationSize("setting_header") + iterationSize("setting_static");
        int timeslotSize = iterationSize("setting_dynamic");
        // sq_digit_depth is the second word of a timeslot iteration, at offset 4, so timeslot 2 is
        // found at dynamic + 2 * timeslotSize + 4.
        mapper.setUnsignedValue("sq_digit_depth", 2, 777);
        assertEquals(777, buffer.getInt(dynamic + 2 * timeslotSize + 4));
        // Timeslot 1 keeps its default 0, which shows the write reached only the indexed
        // iteration.
        assertEquals(0, buffer.getInt(dynamic + timeslotSize + 4));

        // a 16-bit unsigned and a 16-bit signed field share the first word of each DAC curve
        int curve1 = dynamic + 3 * timeslotSize + iterationSize("dac_curve");
        mapper.setUnsignedValue("dac_curve_depth1", 1, 0x1234);
        mapper.setSignedValue("dac_curve_slope1", 1, -2);
        // Depth 0x1234 fills the low 16 bits and slope -2 fills the high 16 bits as 0xFFFE, so the
        // whole word reads 0xFFFE1234.
        assertEquals(0xFFFE1234, buffer.getInt(curve1));
        // The signed read sign-extends the high half back to -2, while the unsigned read of the
        // low half stays 0x1234.
        assertEquals(-2, mapper.getSignedParam("dac_curve_slope1", 1));
        assertEquals(0x1234, mapper.getUnsignedParam("dac_curve_depth1", 1));
        assertEquals(0xFFFF, mapper.getUnsignedParam("dac_curve_depth1", 0), "default end-of-curve mark");

        // more timeslots: a new buffer, the groups after setting_dynamic move
        mapper.initializeWithDefaultValues(5);
        // With five timeslots only the setting_dynamic part grows. The 2048 dac_curve, 8 fir_set
        // and 2 conv_gain iterations are the same multipliers as before.
        assertEquals(dynamic + 5 * timeslotSize + iterationSize("dac_curve") * 2048 + iterationSize("fir_set") * 8
                + iterationSize("conv_gain") * 2, mapper.getSettingsSize());
    }

    @Test
    void rejectsUnknownNamesAndValuesOutsideTheWidth() {
        BufferMapperSupport mapper = load(IGUANA_STANDARD);

        // An unknown name throws the internal exception, not the invalid-value one.
        assertThrows(HALInternalException.class, () -> mapper.setUnsignedValue("no_such_setting", 0, 1));
        // daca_offset: 16 bits signed
        mapper.setSignedValue("daca_offset", 0, -32768);
        assertThrows(HALInvalidValueException.class, () -> mapper.setSignedValue("daca_offset", 0, 32768));
        // The refused write leaves the earlier accepted value in place.
        assertEquals(-32768, mapper.getSignedParam("daca_offset", 0));
        // fir_e: 1 bit unsigned, between other fields of its word
        assertThrows(HALInvalidValueException.class, () -> mapper.setUnsignedValue("fir_e", 0, 2));
        assertThrows(HALInvalidValueException.class, () -> mapper.setUnsignedValue("fir_e", 0, -1));
        // setBoolean stores true as 1.
        mapper.setBoolean("fir_e", 0, true);
        assertEquals(1, mapper.getUnsignedParam("fir_e", 0));
        // fir_s shares the word with fir_e and still reads 1, so the write touched only fir_e's
        // bit.
        assertEquals(1, mapper.getUnsignedParam("fir_s", 0), "neighbour keeps its default");
    }

    /** Under an open firmware, updateSettingsMapping takes a range narrowed and a setting added in settings.csv. */
    @Test
    void updateSettingsMappingReadsTheChangedMapping(@TempDir final Path dir) throws IOException {
        // Works on a copy of the registry in the temporary folder, so editing settings.csv leaves
        // the shipped files untouched.
        final Path registry = PlatformFixture.copyRegistry(dir);
        // Kept so the finally block can hand the original identification property back to
        // PlatformFixture.close.
        final String shipped = System.getProperty(HwIdentification.FILE_PROPERTY);
        final IPlatform platform = PlatformFixture.create(registry.toFile(), EnumPlatform.GEKKO, EnumMuxUS.MUX_64x64, dir);
        try {
            PlatformFixture.open(platform, EnumFirmwareCategory.STANDARD);
            // The file is edited after the firmware is open, so the new values can only appear
            // through updateSettingsMapping.
            final Path csv = registry.resolve("PlatformPortable/Gen1/Gekko/FWSTANDARD/settings.csv");
            // Narrows hv_pulse_voltage_pa1 from 8 to 7 bits and appends a 32-bit unsigned setting
            // at bit 0 of fir_set.
            Files.writeString(csv, Files.readString(csv).replace("hv_pulse_voltage_pa1;8;", "hv_pulse_voltage_pa1;7;")
                    + "added_setting;32;0;fir_set;Unsigned;0\n");
            platform.updateSettingsMapping();
            // A 7-bit unsigned field tops out at 2^7 - 1 = 127.
            assertEquals(127, platform.getSettingMaxValue("hv_pulse_voltage_pa1"));
            assertTrue(platform.settingExists("added_setting"));
        } finally {
            PlatformFixture.close(platform, shipped);
        }
    }
}
