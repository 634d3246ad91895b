package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.fw.generic.SupportFixture;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;

import org.junit.jupiter.api.Test;

class GekkoGenericFwTFMSettingsGeneratorTest {

    /**
     * A boosted salvo fires one element out of four: its 16 timeslots become 4 in the settings
     * buffer, emitting elements 0, 4, 8 and 12, all receiving on the 16 elements.
     */
    @Test
    void aBoostedSalvoReachesTheBufferThroughTheEmissionDecimator() {
        final GekkoGenericFwTFMSettingsGenerator<?, ?> generator = (GekkoGenericFwTFMSettingsGenerator<?, ?>)
                new SupportFixture(EnumPlatform.GEKKO).support(EnumFirmwareCategory.TFM).getSettingsGenerator();
        generator.configure(SupportFixture.generic(SupportFixture.tfmSalvo(16, 20, 1, true)));

        final IBufferMapperSupport buffer = ((GekkoGenericFwTFMSettingsBufferWriter) generator.getSetter()).getBufferMapperSupport();
        for (int timeslot = 0; timeslot < 4; timeslot++) {
            assertEquals(1 << 4 * timeslot, buffer.getSignedParam("pg_activ_ch_lsb", timeslot));
            assertEquals(1 << 4 * timeslot, buffer.getSignedParam("ftp_tx_activ_ch_lsb", timeslot));
            assertEquals(0xFFFF, buffer.getSignedParam("ftp_rx_activ_ch_lsb", timeslot));
            assertEquals(3, buffer.getUnsignedParam("nbr_seq_ftp", timeslot));
            assertEquals(4, buffer.getUnsignedParam("sq_tfm_seq_tsn", timeslot));
        }
    }
}
