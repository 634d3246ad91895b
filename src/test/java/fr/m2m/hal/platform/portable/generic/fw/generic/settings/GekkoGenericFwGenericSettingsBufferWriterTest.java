/*
 * Exercises the Iguana STANDARD settings buffer writer, built from the shipped groups.csv and
 * settings.csv and the platform and firmware properties. The tests cover setting ranges and
 * existence, reloading the mapping after the active timeslot count changes, binary and text
 * exports, and the conversion of channel gains. They also check how gate-mode flags are packed
 * into one word. The writer writes through the shared mapper, so each value is read back from the
 * mapper rather than the writer.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.BufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.GroupGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGatePeakSetter.TypeDetection;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGatePeakSetter.TypeSeuil;
import fr.m2m.hal.platform.portable.iguana.PlatformIguanaProperties;
import fr.m2m.hal.platform.portable.iguana.fw.standard.properties.IguanaFwStandardProperties;
import fr.m2m.hal.platform.portable.iguana.fw.standard.settings.IguanaFwStandardSettingsBufferWriter;

/** The settings writer of the Iguana STANDARD firmware, on the shipped files. */
class GekkoGenericFwGenericSettingsBufferWriterTest {

    /**
     * Relative to the working directory, like the fixture's registry folder.
     */
    private static final File IGUANA = new File("registry/PlatformPortable/Gen2/Iguana");

    /**
     * The mapper takes its layout from the two CSV tables; the writer below writes into it.
     */
    private final BufferMapperSupport mapper = new BufferMapperSupport(new GroupGenerator(
            new File(IGUANA, "FWSTANDARD/groups.csv"), new File(IGUANA, "FWSTANDARD/settings.csv")));
    private final IguanaFwStandardSettingsBufferWriter writer = writer(mapper);

    /**
     * Both properties objects are loaded before the writer is built, so it is constructed from
     * filled properties.
     */
    private static IguanaFwStandardSettingsBufferWriter writer(final BufferMapperSupport mapper) {
        PlatformIguanaProperties platform = new PlatformIguanaProperties(EnumMuxUS.MUX_64x64, false);
        platform.load(new File(IGUANA, "platform.properties"));
        IguanaFwStandardProperties fw = new IguanaFwStandardProperties();
        fw.load(new File(IGUANA, "FWSTANDARD/fw.properties"), new File(IGUANA, "FWSTANDARD/fw_auto_generated.properties"));
        return new IguanaFwStandardSettingsBufferWriter(platform, fw, mapper);
    }

    @Test
    void settingsTableGivesTheRangeOfEachSettingAndReloadsTheMapping() {
        // 0 to 255 is the unsigned 8-bit range; -32768 to 32767 below is the signed 16-bit range.
        assertEquals(255, writer.getSettingMaxValue("hv_pulse_voltage_pa1"));
        assertEquals(0, writer.getSettingMinValue("hv_pulse_voltage_pa1"));
        assertEquals(32767, writer.getSettingMaxValue("daca_offset"));
        assertEquals(-32768, writer.getSettingMinValue("daca_offset"));
        // two conventional HT modules on Iguana
        assertTrue(writer.settingExists("hv_pulse_voltage_conv2"));
        assertFalse(writer.settingExists("hv_pulse_voltage_conv"));
        // An unknown name throws HALInternalException rather than returning a default range.
        assertThrows(HALInternalException.class, () -> writer.getSettingMaxValue("hv_pulse_voltage_conv"));

        writer.initializeWithDefaultValues(2);
        writer.set_staticParam_rafales_actives_qty(2);
        // Capacity is recorded while the buffer is laid out for two timeslots, to compare after
        // the reload.
        int twoTimeslots = writer.getBuff().capacity();
        writer.updateSettingsMapping();
        // After updateSettingsMapping the field reads 0 and the buffer is rebuilt smaller.
        assertEquals(0, mapper.getUnsignedParam("rafales_actives_qty", 0));
        assertTrue(writer.getBuff().capacity() < twoTimeslots, "reloaded for one timeslot");
    }

    @Test
    void exportsTheBufferAndItsTextForms(@TempDir final Path dir) throws IOException {
        writer.initializeWithDefaultValues(1);
        // Major id 7, minor id 2, checked below in each export.
        writer.set_staticParam_settings_id((short) 7, (short) 2);
        File bin = dir.resolve("HAL_settings.bin").toFile();
        writer.writeBuffer(bin);
        ByteBuffer buffer = writer.getBuff();
        byte[] expected = new byte[buffer.capacity()];
        // The absolute bulk get copies from index 0 without moving the buffer's position, and the
        // file must hold the whole capacity byte for byte.
        buffer.get(0, expected);
        assertArrayEquals(expected, Files.readAllBytes(bin.toPath()));

        File txt = dir.resolve("HAL_settings.txt").toFile();
        File lite = dir.resolve("HAL_settings_lite.txt").toFile();
        writer.exportSettings(txt, false);
        writer.exportSettings(lite, true);
        List<String> rows = Files.readAllLines(txt.toPath());
        assertEquals("GlobalOffset;GroupOffset;GroupName;Name;Size(in bit);Pos(in bit);Value", rows.get(0));
        // Global offset 4, group offset 4, 32 bits at bit 0, value 7.
        assertTrue(rows.contains("4;4;setting_header;settings_major_id;32;0;7"));
        assertTrue(rows.stream().anyMatch(r -> r.contains(";dac_curve;")));
        // The lite export leaves out the dac_curve rows the full export has.
        assertFalse(Files.readAllLines(lite.toPath()).stream().anyMatch(r -> r.contains(";dac_curve;")));

        File old = dir.resolve("HAL_settings_old.txt").toFile();
        writer.exportSettingsOld(old, true);
        // The minor id sits at bit 64, byte 8, straight after the 32-bit major id that starts at
        // byte 4.
        assertTrue(Files.readAllLines(old.toPath()).contains("settings_minor_id (addr=64bits, taille=32bits) = 2"));
    }

    @Test
    void channelGainsAreWrittenInTenthsOfADecibel() {
        // Gains are stored in tenths: 1.5 becomes 15, 2 becomes 20; index 5 lands in
        // cg_gain_channel_ch6 and conv index 0 in cg_gain_channel_conv1, so the names count from
        // 1.
        writer.set_staticParam_cg_gain_channel_ch(5, 1.5);
        writer.set_staticParam_cg_gain_channel_conv(0, 2);
        assertEquals(15, mapper.getSignedParam("cg_gain_channel_ch6", 0));
        assertEquals(20, mapper.getSignedParam("cg_gain_channel_conv1", 0));
    }

    @Test
    void gateModesPackTheirFlagsIntoOneWord() {
        writer.initializeWithDefaultValues(2);
        // Timeslot 1, mode index 2 written to w_mode3; the two true flags set bits 0 and 1, giving
        // 3.
        writer.set_dynamicParam_w_mode(1, 2, true, true);
        writer.set_dynamicParam_hg_gate_mode(1, 0, true, false, TypeSeuil.POSITIF, TypeDetection.LASTECHO, true);
        assertEquals(3, mapper.getUnsignedParam("w_mode3", 1));
        // active, synchronized, POSITIF (2) at bit 3, LASTECHO (4) at bit 5
        assertEquals(1 | 2 | 2 << 3 | 4 << 5, mapper.getUnsignedParam("hg_gate_mode1", 1));
    }
}
