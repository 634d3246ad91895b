/*
 * Builds the Iguana TFM writer with reception mux from the shipped platform and firmware property
 * files and CSV tables. It then checks that per-timeslot channel setters set the expected bits,
 * and that a second reception channel on an already used mux entry is refused. The writer and the
 * test share one mapper, so every value is read straight back from it. initializeWithDefaultValues
 * and resetMuxConstraint both run with the timeslot count before any setter, and the rejection at
 * the end depends on which mux entries the earlier calls took.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.junit.jupiter.api.Test;

import fr.m2m.hal.exceptions.HALInvalidMuxValueException;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.BufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.GroupGenerator;
import fr.m2m.hal.platform.portable.iguana.PlatformIguanaProperties;
import fr.m2m.hal.platform.portable.iguana.fw.tfm.properties.IguanaFwTFMProperties;
import fr.m2m.hal.platform.portable.iguana.fw.tfm.settings.IguanaFwTFMWithMuxSettingsBufferWriter;

/** The TFM settings writer with reception mux, as Iguana extends it, on the shipped files. */
class GenericFwTFMWithMuxSettingsBufferWriterTest {

    /**
     * Folder of the shipped Iguana files, resolved against the working directory.
     */
    private static final File IGUANA = new File("registry/PlatformPortable/Gen2/Iguana");

    @Test
    void writesTheTfmChannelsAndRejectsTwoChannelsOnOneMuxEntry() {
        PlatformIguanaProperties platform = new PlatformIguanaProperties(EnumMuxUS.MUX_64x128, false);
        platform.load(new File(IGUANA, "platform.properties"));
        IguanaFwTFMProperties fw = new IguanaFwTFMProperties();
        fw.load(new File(IGUANA, "FWTFM/fw.properties"), new File(IGUANA, "FWTFM/fw_auto_generated.properties"));
        BufferMapperSupport mapper = new BufferMapperSupport(new GroupGenerator(new File(IGUANA, "FWTFM/groups.csv"),
                new File(IGUANA, "FWTFM/settings.csv")));
        // The channel limits come from the loaded platform properties, so load must run before the
        // writer is built.
        IGenericFwTFMWithMuxSettingsBufferWriter writer = new IguanaFwTFMWithMuxSettingsBufferWriter(mapper, fw,
                platform.getCountOfMUXPAChannelReceptionMax(), platform.getCountOfPAChannelMax(), platform);
        writer.initializeWithDefaultValues(2);
        writer.resetMuxConstraint(2);

        // Emission channel 100 shows up as bit 4 of ftp_tx_activ_ch_msb1 in timeslot 1.
        writer.set_dynamicParam_ftp_tx_activ_ch(1, 100, true);
        // Reception channel 3 sets bit 3 both in the reception mask and in the mux mask, taking
        // mux entry 3 for timeslot 1.
        writer.set_dynamicParam_ftp_rx_activ_ch(1, 3, true);
        writer.set_dynamicParam_ftp_pixel_qty_z_d2(1, 300);
        // The factor 6 is not stored as given: the field reads 8173.
        writer.set_dynamicParam_tfm_data_scale_factor(1, 6);
        assertEquals(1 << 4, mapper.getSignedParam("ftp_tx_activ_ch_msb1", 1));
        assertEquals(1 << 3, mapper.getSignedParam("ftp_rx_activ_ch_lsb", 1));
        assertEquals(1 << 3, mapper.getSignedParam("ftp_mux_activ_ch_lsb", 1));
        assertEquals(300, mapper.getUnsignedParam("pixel_qty_z_d2", 1));
        assertEquals(8173, mapper.getSignedParam("tfm_data_scale_factor", 1));
        // channel 67 is mux entry 3 of the second half of the probe
        assertThrows(HALInvalidMuxValueException.class, () -> writer.set_dynamicParam_ftp_rx_activ_ch(1, 67, true));
    }
}
