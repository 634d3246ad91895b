/*
 * Checks how the TFM settings generator turns a full settings set into the settings buffer. A
 * boosted salvo is decimated on emission before its timeslots are written, and a set with no salvo
 * still configures and streams a frame on each listed platform family. Supports come from
 * SupportFixture. The buffer mapper is reached through the generator's setter so that individual
 * fields can be read back.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.SupportFixture;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

class GekkoGenericFwTFMSettingsGeneratorTest {

    /**
     * A boosted salvo fires one element out of four: its 16 timeslots become 4 in the settings
     * buffer, emitting elements 0, 4, 8 and 12, all receiving on the 16 elements.
     */
    @Test
    void aBoostedSalvoReachesTheBufferThroughTheEmissionDecimator() {
        final GekkoGenericFwTFMSettingsGenerator<?, ?> generator = (GekkoGenericFwTFMSettingsGenerator<?, ?>)
                new SupportFixture(EnumPlatform.GEKKO).support(EnumFirmwareCategory.TFM).getSettingsGenerator();
        // With the boost on and one emitter in four kept, 16 timeslots come down to the 4 checked
        // in the loop.
        generator.configure(SupportFixture.generic(SupportFixture.tfmSalvo(16, 20, 1, true)));

        final IBufferMapperSupport buffer = ((GekkoGenericFwTFMSettingsBufferWriter) generator.getSetter()).getBufferMapperSupport();
        for (int timeslot = 0; timeslot < 4; timeslot++) {
            // Timeslot t fires element 4t, so its bit is 1 << 4t: 1, 16, 256 and 4096 for t = 0 to
            // 3.
            assertEquals(1 << 4 * timeslot, buffer.getSignedParam("pg_activ_ch_lsb", timeslot));
            assertEquals(1 << 4 * timeslot, buffer.getSignedParam("ftp_tx_activ_ch_lsb", timeslot));
            // All 16 receiving elements set their bit, which gives 0xFFFF in every timeslot.
            assertEquals(0xFFFF, buffer.getSignedParam("ftp_rx_activ_ch_lsb", timeslot));
            assertEquals(3, buffer.getUnsignedParam("nbr_seq_ftp", timeslot));
            assertEquals(4, buffer.getUnsignedParam("sq_tfm_seq_tsn", timeslot));
        }
    }

    /** With no salvo, configure falls back to a header-only salvo that every family accepts and streams. */
    @ParameterizedTest
    @EnumSource(value = EnumPlatform.class, names = { "GEKKO", "MANTIS", "SALAMANDER", "IGUANA" })
    void aSettingsSetWithoutSalvoConfiguresAndStreams(final EnumPlatform family) throws InterruptedException {
        final SupportFixture fixture = new SupportFixture(family);
        final IFirmwareGenericSupport support = fixture.support(EnumFirmwareCategory.TFM);
        // No salvo is given, so configure takes its header-only fallback.
        support.getSettingsGenerator().configure(SupportFixture.generic());
        final int frameSize = support.getSettingsGenerator().getAcquisitionInformation().getFrameFwSize();
        // Word 0x04 of the sent buffer carries the frame size, and it must equal what the
        // generator computed before sending.
        assertEquals(frameSize, fixture.sendAndStreamOneFrame(EnumFirmwareCategory.TFM, support, (short) 1, (short) 0).getInt(0x04));
    }
}
