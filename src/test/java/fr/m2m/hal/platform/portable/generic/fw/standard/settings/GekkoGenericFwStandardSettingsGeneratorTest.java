/*
 * Tests the GEKKO standard-firmware settings generator through SupportFixture: the frame size and
 * addresses it writes to the device, the gain a conventional calibration writes for its active
 * channel, and the per-timeslot gain offset. Each test builds a salvo and settings, configures the
 * generator, then checks what it computed or sent.
 */
package fr.m2m.hal.platform.portable.generic.fw.standard.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.SupportFixture;
import fr.m2m.hal.settings.data.implementations.Gate;
import fr.m2m.hal.settings.data.implementations.Salvo;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.IGate;
import fr.m2m.hal.settings.data.interfaces.ITransducerCalibration;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class GekkoGenericFwStandardSettingsGeneratorTest {

    /**
     * Two timeslots, each with a 1 µs signal gate at 100 MHz (101 samples), a peak and the
     * saturation bits of a 1 µs window (101 bits in 13 bytes, padded to 14), counted byte by byte.
     */
    @Test
    void theFrameLayoutSentToTheDeviceFollowsTheCountedShotBlock() throws InterruptedException {
        final Salvo salvo = SupportFixture.salvo(true, 4, 2, 1, 1, 100);
        final Gate gate = (Gate) salvo.gates.get(0);
        gate.isPeakEnabled = true;
        gate.thresholdType = IGate.EThresholdType.ABSOLUTE;
        gate.peakDetectionMode = IGate.EPeakDetectionMode.PEAK_MAX;
        final FullSettingsDataGeneric settings = SupportFixture.generic(salvo);
        settings.isSaturationDetectionEnabled = true;
        // Counted by hand: 24 + 218 + 16 + 22 + 2 = 280 bytes per timeslot, shot block 22 + 560 =
        // 582, footer at 84 + 582 = 666.
        final int timeslot = 24 + (16 + 2 * 101) + (14 + 2) + (8 + 14) + 2;
        final int shotBlock = 22 + 2 * timeslot;
        final int footer = 84 + shotBlock;
        // Adds 6 to the footer address and rounds up to a multiple of 8: (666 + 6 + 7) / 8 * 8 =
        // 672.
        final int frame = (footer + 6 + 7) / 8 * 8;

        final SupportFixture gekko = new SupportFixture(EnumPlatform.GEKKO);
        final IFirmwareGenericSupport support = gekko.support(EnumFirmwareCategory.STANDARD);
        support.getSettingsGenerator().configure(settings);
        // The generator's computed frame size must match the hand count before any frame is sent.
        assertEquals(frame, support.getSettingsGenerator().getAcquisitionInformation().getFrameFwSize());

        // The returned buffer is read below with absolute int offsets, so the layout is checked on
        // the bytes actually sent.
        final ByteBuffer sent = gekko.sendAndStreamOneFrame(EnumFirmwareCategory.STANDARD, support, (short) 1, (short) 0);
        assertEquals(frame, sent.getInt(0x04));
        // 84 is also the first term of the footer address, so the shot block starts right after
        // these 84 bytes.
        assertEquals(84, sent.getInt(0x2C), "shot block address");
        assertEquals(footer, sent.getInt(0x4C), "footer address");
        // 672 - 666 = 6 bytes.
        assertEquals(frame - footer, sent.getInt(0x50), "footer size with its padding");
    }

    /** A conventional probe calibrated on its element 3 (hardware channel 7), whose gain is 1.5 dB. */
    @Test
    void aConventionalCalibrationWritesTheGainOfItsActiveChannel() {
        // Element 3 maps to hardware channel 3 + 4 = 7, and only channel 3 has a non-zero gain, so
        // a write for any other channel would not give 1.5.
        final ITransducerCalibration calibration = new ITransducerCalibration() {
            public boolean isPhasedArray() { return false; }
            public Set<Integer> getActiveChannels() { return Set.of(3); }
            public int getChannelMapping(final int channel) { return channel + 4; }
            public double getBalancingGain(final int channel) { return channel == 3 ? 1.5 : 0; }
        };
        // Holds the last callback's channel and gain; if the callback never runs both stay 0 and
        // the assertions fail.
        final double[] written = new double[2];
        GekkoGenericFwStandardSettingsGenerator.initializeTransducerCalibration(null, (hwChannel, gain) -> {
            written[0] = hwChannel;
            written[1] = gain;
        }, List.of(calibration));
        assertEquals(7, written[0]);
        assertEquals(1.5, written[1]);
    }

    /** Each timeslot of a conventional salvo gets its gain linearized once: 20 dB, then 21 dB on both. */
    @Test
    void eachConventionalTimeslotLinearizesTheSalvoGainOnce() {
        final Salvo salvo = SupportFixture.salvo(false, 1, 2, 1, 1, 100);
        salvo.analogicGainOnElementaryChannel = 20;
        final SupportFixture gekko = new SupportFixture(EnumPlatform.GEKKO);
        // The 1 dB offset raises the salvo's 20 dB to 21 dB, and 21 × 100 gives the expected 2100.
        gekko.convGainOffset = 1;
        final GekkoGenericFwStandardSettingsGenerator<?, ?> generator = (GekkoGenericFwStandardSettingsGenerator<?, ?>) gekko
                .support(EnumFirmwareCategory.STANDARD).getSettingsGenerator();
        generator.configure(SupportFixture.generic(salvo));
        // Indexes 0 and 1 are the two timeslots, and both must hold the same value.
        assertEquals(2100, generator.getSetter().getBufferMapperSupport().getSignedParam("daca_offset_db", 0));
        assertEquals(2100, generator.getSetter().getBufferMapperSupport().getSignedParam("daca_offset_db", 1));
    }
}
