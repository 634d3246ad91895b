/*
 * Builds Salamander's ATFM settings writer over a BufferMapperSupport made from the shipped FWATFM
 * groups.csv and settings.csv, calls its setters and reads the written parameters back from the
 * mapper by name and index. The mapper field is initialized before the constructor body runs, so
 * the writer can be given it once the platform and firmware properties are loaded. Each test
 * writes defaults with initializeWithDefaultValues(2) before any setter.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.junit.jupiter.api.Test;

import fr.m2m.hal.exceptions.HALInvalidMuxValueException;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.BufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.GroupGenerator;
import fr.m2m.hal.platform.portable.salamander.PlatformSalamanderProperties;
import fr.m2m.hal.platform.portable.salamander.fw.atfm.properties.SalamanderFwATFMProperties;
import fr.m2m.hal.platform.portable.salamander.fw.atfm.settings.SalamanderFwATFMSettingsBufferWriter;

/** The ATFM settings writer, as Salamander extends it, on the shipped files. */
class GekkoGenericFwATFMSettingsBufferWriterTest {

    private static final File SALAMANDER = new File("registry/PlatformPortable/Gen1/Salamander");

    private final BufferMapperSupport mapper = new BufferMapperSupport(new GroupGenerator(
            new File(SALAMANDER, "FWATFM/groups.csv"), new File(SALAMANDER, "FWATFM/settings.csv")));
    private final SalamanderFwATFMSettingsBufferWriter writer;

    GekkoGenericFwATFMSettingsBufferWriterTest() {
        PlatformSalamanderProperties platform = new PlatformSalamanderProperties(EnumMuxUS.MUX_64x128, false);
        platform.load(new File(SALAMANDER, "platform.properties"));
        SalamanderFwATFMProperties fw = new SalamanderFwATFMProperties();
        fw.load(new File(SALAMANDER, "FWATFM/fw.properties"), new File(SALAMANDER, "FWATFM/fw_auto_generated.properties"));
        writer = new SalamanderFwATFMSettingsBufferWriter(platform, fw, mapper);
    }

    @Test
    void writesTheGainsPerEmissionChannelAndTheSamplingOfAllTimeslots() {
        // Defaults come first, so parameters no setter touches, such as dg_gain_w_value, read back
        // as their defaults.
        writer.initializeWithDefaultValues(2);
        writer.set_dynamicParam_daca_offset(100, 12.5);
        writer.set_dynamicParam_dg_gain_m_value(100, 6);
        writer.set_dynamicParam_dg_gain_ajust_w_value(100, -6);
        writer.set_staticParam_gl_sampling_pa(50);
        writer.set_dynamicParam_fb_lossless_tfm_select(1, 0b11111);
        // The offset is stored in tenths: 12.5 becomes 125.
        assertEquals(125, mapper.getSignedParam("daca_offset", 100));
        // Gains are stored as 1024 times the linear ratio: 1024 × 10^(6/20) ≈ 2043.2 gives 2043,
        // 1024 × 10^(-6/20) ≈ 513.2 gives 513, and 0 dB gives 1024.
        assertEquals(2043, mapper.getSignedParam("dg_gain_m_value", 100));
        assertEquals(513, mapper.getSignedParam("dg_gain_ajust_w_value", 100));
        assertEquals(1024, mapper.getSignedParam("dg_gain_w_value", 100), "0 dB by default");
        // The sampling value 50 is stored as 1 in gl_sampling_pa.
        assertEquals(1, mapper.getUnsignedParam("gl_sampling_pa", 0));
        assertEquals(0x79DE, mapper.getUnsignedParam("pa_iir_coeff_num", 0));
        assertEquals(1, mapper.getUnsignedParam("iir_e", 0));
        // The TFM select mask is written unchanged at index 1.
        assertEquals(0b11111, mapper.getUnsignedParam("fb_lossless_tfm_select", 1));
    }

    @Test
    void twoReceptionChannelsMayNotShareAMuxEntry() {
        writer.initializeWithDefaultValues(2);
        // Reset just before the channels below are activated, so the conflict checked at the end
        // comes only from those calls.
        writer.resetMuxConstraint(2);
        writer.set_dynamicParam_sum_active_ch(1, 5, true);
        writer.set_dynamicParam_sum_active_ch(1, 70, true);
        // Channels map to an entry modulo 64: channel 5 sets bit 5 of pg_mux_ch_lsb, channel 70 =
        // 64 + 6 sets bit 6 of pg_mux_ch_lsb1, and sum_activ_ch_lsb holds both entries.
        assertEquals(1 << 5, mapper.getSignedParam("pg_mux_ch_lsb", 1));
        assertEquals(1 << 6, mapper.getSignedParam("pg_mux_ch_lsb1", 1));
        assertEquals(1 << 5 | 1 << 6, mapper.getSignedParam("sum_activ_ch_lsb", 1));
        // channel 69 takes entry 5 again
        assertThrows(HALInvalidMuxValueException.class, () -> writer.set_dynamicParam_sum_active_ch(1, 69, true));
    }
}
