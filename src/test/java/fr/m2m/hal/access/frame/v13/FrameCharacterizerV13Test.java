/*
 * Checks that FrameCharacterizer reads V13 frames built by V13Frames. It covers a raw data slot
 * holding a gate salvo and a TFM salvo, a raw slot with saturation data, and a software slot. It
 * also covers a frame placed at a nonzero position in a larger buffer. Each test first
 * characterizes the frame and then uses its addresses to position views from which the extract
 * methods decode values.
 */
package fr.m2m.hal.access.frame.v13;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.m2m.hal.access.V13Frames;
import fr.m2m.hal.access.frame.IFrameCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics.EnumShotType;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;

import java.nio.ByteBuffer;
import java.util.Set;

import org.junit.jupiter.api.Test;

class FrameCharacterizerV13Test {

    /**
     * Returns a view whose index 0 is the given frame address, so the extract methods can read
     * relative to the data they decode.
     */
    private static ByteBuffer at(final byte[] frame, final int address) {
        final ByteBuffer b = V13Frames.wrap(frame);
        b.position(address);
        // slice() always returns a big-endian buffer, so the frame's byte order must be set again
        // or multi-byte values would be decoded byte-swapped.
        return b.slice().order(b.order());
    }

    @Test
    void dataSlotGateAndTfmShots() {
        // The id passed to raw comes back as the frame id; false means the raw slot carries no
        // saturation data.
        final byte[] frame = V13Frames.raw(9, false);
        final IFrameCharacteristics fc = FrameCharacterizer.characterizeFrame(V13Frames.wrap(frame));

        assertEquals(9, fc.getFrameId());
        assertEquals(frame.length, fc.getFrameSize());
        // Salvo 0 holds two gate shots and salvo 1 holds one TFM shot.
        assertEquals(2, fc.getSalvoCount());
        assertEquals(2, fc.getShotCount(0));
        assertEquals(1, fc.getShotCount(1));
        assertEquals(EnumShotType.GATE, fc.getShotType(0));
        assertEquals(EnumShotType.TFM, fc.getShotType(1));
        // Data id 1 carries the gate peak and data id 2 carries the signal; salvo 1 has no peak
        // gate.
        assertEquals(Set.of(1, 2), fc.getDataIds(0));
        assertEquals(Set.of(1), fc.getPeakGateIds(0));
        assertEquals(Set.of(), fc.getPeakGateIds(1));
        assertEquals(Set.of(2), fc.getGateCompressionFactors(0, 2));
        // The gate length for data id 2 is twice the length of the SIGNAL table.
        assertEquals(2 * V13Frames.SIGNAL.length, fc.getGateLength(0, 0, 2));

        final ByteBuffer peak = at(frame, fc.getPeakGateDataAddress(0, 0, 1));
        assertTrue(fc.extractGatePeakValidity(0, 0, 1, peak));
        assertEquals(V13Frames.PEAK_INDEX, fc.extractGatePeakSampleIndex(0, 0, 1, peak));
        assertEquals(V13Frames.PEAK_VALUE, fc.extractGatePeakValue(0, 0, 1, peak));
        // Shot 1 of salvo 0 holds a peak marked not detected, so it also reads as not valid.
        final ByteBuffer noPeak = at(frame, fc.getPeakGateDataAddress(0, 1, 1));
        assertTrue(fc.extractGatePeakNotDetected(0, 1, 1, noPeak));
        assertFalse(fc.extractGatePeakValidity(0, 1, 1, noPeak));

        final ByteBuffer signal = at(frame, fc.getSignalGateDataAddress(0, 1, 2, 2));
        assertEquals(30, fc.extractGateSignalGateStart(0, 1, 2, 2, signal));
        assertEquals(V13Frames.SIGNAL[2], fc.extractGateSignalValue(0, 1, 2, 2, signal, 2));
        assertEquals(12.5f, fc.extractGainAna(0, 1, at(frame, fc.getGainDataAddress(0, 1))));
        final ByteBuffer stats = at(frame, fc.getShotStatisticsDataAddress(0, 0, 1));
        assertEquals(250e-6f, fc.extractShotDuration(0, 0, 1, stats));
        assertTrue(fc.extractShotHVStatus(0, 0, 1, stats));

        // Pixel data takes two bytes more than two bytes per pixel.
        assertEquals(2 + 2 * V13Frames.PIXELS.length, fc.getPixelDataSize(1, 0));
        // With pixel arguments 1 and 2, the expected value is PIXELS[2 * 2 + 1], that is
        // PIXELS[5].
        assertEquals(V13Frames.PIXELS[2 * 2 + 1], fc.extractTfmPixelValue(1, 0, at(frame, fc.getPixelDataAddress(1, 0)), 1, 2));
        assertEquals(120e-6f, fc.extractShotDuration(1, 0, 0, at(frame, fc.getShotStatisticsDataAddress(1, 0, 0))));
        assertEquals(0.04f, fc.extractFwFrameDuration(at(frame, fc.getFrameStatisticsDataAddress())));
        assertFalse(fc.hasFmcSignals(0));
    }

    @Test
    void saturationDataFollowTheGatesWhenTheSlotSaysSo() {
        final byte[] frame = V13Frames.raw(1, true);
        final IFrameCharacteristics fc = FrameCharacterizer.characterizeFrame(V13Frames.wrap(frame));

        // raw(1, true) sets the slot flag, so saturation data are present for data id 1.
        assertTrue(fc.isSaturationEnabled(0, 1));
        final ByteBuffer channels = at(frame, fc.getChannelSaturationDataAddress(0, 0, 1));
        // The channel bit for channel 40 is set and the bit for channel 39 is not, so this
        // boundary is checked on both sides.
        assertTrue(fc.extractChannelSaturation(0, 1, 0, channels, 40));
        assertFalse(fc.extractChannelSaturation(0, 1, 0, channels, 39));
        assertTrue(fc.extractSampleSaturation(0, 1, 0, at(frame, fc.getSampleSaturationDataAddress(0, 0, 1)), 18));
        // Shot statistics and TFM pixels must still be found at the right addresses once
        // saturation data sit between them.
        assertEquals(250e-6f, fc.extractShotDuration(0, 0, 1, at(frame, fc.getShotStatisticsDataAddress(0, 0, 1))));
        assertEquals(V13Frames.PIXELS[0], fc.extractTfmPixelValue(1, 0, at(frame, fc.getPixelDataAddress(1, 0)), 0, 0));
    }

    @Test
    void softwareSlotGateAndTfmSalvos() {
        // A software slot; its frame duration is read with extractSwFrameDuration rather than the
        // firmware variant.
        final byte[] frame = V13Frames.sw(4);
        final IFrameCharacteristics fc = FrameCharacterizer.characterizeFrame(V13Frames.wrap(frame));

        assertEquals(2, fc.getSalvoCount());
        assertEquals(EnumShotType.GATE, fc.getShotType(0));
        assertEquals(EnumShotType.TFM, fc.getShotType(1));
        // In this slot the TFM salvo uses data id 0, unlike the raw slot.
        assertEquals(Set.of(0), fc.getDataIds(1));
        assertEquals(V13Frames.PEAK_VALUE, fc.extractGatePeakValue(0, 0, 1, at(frame, fc.getPeakGateDataAddress(0, 0, 1))));
        assertEquals(V13Frames.SIGNAL[1], fc.extractGateSignalValue(0, 0, 2, 2, at(frame, fc.getSignalGateDataAddress(0, 0, 2, 2)), 1));
        assertEquals(6f, fc.extractGainAna(1, 0, at(frame, fc.getGainDataAddress(1, 0))));
        assertEquals(V13Frames.PIXELS[2], fc.extractTfmPixelValue(1, 0, at(frame, fc.getPixelDataAddress(1, 0)), 0, 1));
        assertEquals(120e-6f, fc.extractShotDuration(1, 0, 0, at(frame, fc.getShotStatisticsDataAddress(1, 0, 0))));
        assertEquals(0.003f, fc.extractSwFrameDuration(at(frame, fc.getFrameStatisticsDataAddress())));
        // a shot starts with its index and its sample count
        assertEquals(V13Frames.GATE_SAMPLES, V13Frames.wrap(frame).getShort(fc.getShotAddress(0, 0) + 2));
    }

    @Test
    void aFrameLaterInTheBufferHasTheSamePaddingAndNoSaturationDataWhenTheSlotSaysSo() {
        final byte[] frame = V13Frames.raw(2, false);
        // The frame is copied to position 64 of a larger buffer with the same byte order, and the
        // position is left at the frame start for characterizeFrame.
        final ByteBuffer stream = ByteBuffer.allocate(64 + frame.length).order(V13Frames.wrap(frame).order());
        stream.position(64);
        stream.put(frame).position(64);
        final IFrameCharacteristics fc = FrameCharacterizer.characterizeFrame(stream);

        // The footer padding must match the padding of the same frame at position 0, so it depends
        // on where the frame starts and not on its absolute position in the buffer.
        assertEquals(FrameCharacterizer.characterizeFrame(V13Frames.wrap(frame)).getFooterPaddingSize(), fc.getFooterPaddingSize());
        assertFalse(fc.hasChannelSaturationData(0, 0));
        assertFalse(fc.hasSampleSaturationData(0, 0));
    }
}
