/*
 * Produces byte-exact version 13 frames for the tests: header() lays out the 84-byte header, a
 * slot writer appends a data or software slot, and footer() appends the footer. footer() also pads
 * the frame and patches the header fields that point at the footer and hold the frame size. Every
 * multi-byte value uses native order, so readers must wrap frames with wrap() or the same order.
 * The public constants are the values the writers embed, so tests can assert on them.
 */
package fr.m2m.hal.access;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * Builds version 13 frames byte by byte, in native order.
 * raw: header | data slot | footer. Salvo 0 holds two gate shots, each with peak gate 1 and signal
 * gate 2 (compression 2, SIGNAL samples); shot 1 detects no peak. Salvo 1 holds a TFM shot whose
 * image is 2 columns x 3 rows of PIXELS.
 * sw: header | software slot | footer. Salvo 0 is a gate salvo of one shot with the same gates,
 * salvo 1 a TFM salvo holding image 0, the same image.
 * peakSlot: a data slot of one gate shot with peak gate 1 only.
 */
public final class V13Frames {

    /**
     * Written as each gate shot's sample count, right after its index.
     */
    public static final int GATE_SAMPLES = 20;
    /**
     * Peak sample index of the shots that detect a peak; shot 1 of raw() uses 65535 instead.
     */
    public static final short PEAK_INDEX = 7;
    public static final short PEAK_VALUE = 321;
    public static final short[] SIGNAL = { -5, 6, 7 };
    public static final short[] PIXELS = { 1, 2, 3, 4, 5, 6 };
    /**
     * Written in microseconds in the footer and in the software slot, so it reads back as 0.04 s.
     */
    public static final int FRAME_DURATION_US = 40000;
    /**
     * Reads back as 0.003 s through the software slot.
     */
    public static final int SW_DURATION_US = 3000;

    private V13Frames() {
    }

    public static ByteBuffer wrap(final byte[] frame) {
        // Wraps without copying, so writes through the returned buffer change the array; tests
        // patch single fields this way.
        return ByteBuffer.wrap(frame).order(ByteOrder.nativeOrder());
    }

    public static byte[] raw(final int frameId, final boolean saturation) {
        final ByteBuffer b = header(frameId);
        final int slot = b.position();
        // The count 3 matches the three shots written next, the way peakSlot writes 1 for its one
        // shot; the second short is the saturation flag that adds 12 bytes to each gate shot.
        b.putShort((short) 3).putShort((short) (saturation ? 1 : 0)).put(new byte[18]);
        gateShot(b, 0, false, saturation, PEAK_INDEX, true);
        // 65535 wraps to -1 as a short, the all-ones index that the tests read as no peak
        // detected.
        gateShot(b, 1, false, saturation, (short) 65535, true);
        // The TFM shot: index 0, sample count 0, gains 600, 0 and 0 in hundredths of dB (6 dB),
        // then 1 in the field that gate shots fill with 0.
        b.putShort((short) 0).putShort((short) 0).putInt(600).putInt(0).putInt(0).putShort((short) 1);
        image(b);
        // 0x2C and 0x30 fall in the 40 reserved header bytes and get the slot address and size;
        // without saturation the slot takes 22 + 64 + 64 + 40 = 190 bytes, so the frame is 280
        // bytes.
        b.putInt(0x2C, slot).putInt(0x30, b.position() - slot);
        return footer(b);
    }

    public static byte[] sw(final int frameId) {
        final ByteBuffer b = header(frameId);
        final int slot = b.position();
        // The duration fields put the footer's 40000 us and a separate 3000 us in the slot; the
        // short 2 matches the two salvos that follow.
        b.putInt(0x91ABBA19).putInt(FRAME_DURATION_US).putInt(SW_DURATION_US).putShort((short) 2);
        b.putShort((short) 0).putShort((short) 0).putShort((short) 1);
        // With sw set, gateShot leaves out the zero shorts that precede the gate count and each
        // gate, so software shots are shorter than data slot shots.
        gateShot(b, 0, true, false, PEAK_INDEX, true);
        b.putShort((short) 1).putShort((short) 1).putInt(600).putInt(0).putInt(0).putShort((short) 1);
        // The id of the image written next; the tests read it as the only data id of salvo 1.
        b.putShort((short) 0);
        image(b);
        b.putShort((short) 0x7FF7);
        // A software frame points to its slot through 0x3C and 0x40 and leaves 0x2C and 0x30 zero;
        // its slot takes 122 bytes, so its footer needs 4 padding bytes.
        b.putInt(0x3C, slot).putInt(0x40, b.position() - slot);
        return footer(b);
    }

    /** Writes the slot at b's position: 22 + 42 bytes, what one timeslot with one peak gate takes. */
    public static void peakSlot(final ByteBuffer b) {
        b.putShort((short) 1).putShort((short) 0).put(new byte[18]);
        // 24 bytes of shot fields, 8 of gate header, 8 of peak data and 2 of statistics give the
        // 42 bytes; there is no signal gate and no saturation block.
        gateShot(b, 0, false, false, PEAK_INDEX, false);
    }

    public static void write(final Path file, final byte[]... frames) throws IOException {
        // Files.newOutputStream truncates an existing file, and the frames are written back to
        // back with nothing between them.
        try (OutputStream out = Files.newOutputStream(file)) {
            for (final byte[] frame : frames) {
                out.write(frame);
            }
        }
    }

    private static ByteBuffer header(final int frameId) {
        // The 1024 bytes bound what a frame may take; raw() and sw() stay under 310.
        final ByteBuffer b = ByteBuffer.allocate(1024).order(ByteOrder.nativeOrder());
        // The int at offset 4 is a placeholder that footer() replaces with the frame size; the
        // version sits at offset 10 and the frame id at offset 16.
        b.putInt(0xFFCEACEA).putInt(0).putShort((short) 0).putShort((short) 13).putShort((short) 3).putShort((short) 1).putInt(frameId);
        for (final int coder : new int[] { 1, 2, 3, 1500, 5, 0 }) {
            b.putInt(coder);
        }
        // The 40 zero bytes fill offsets 44 to 83, where the slot and footer addresses and sizes
        // are patched later; the header ends at 84.
        return b.put(new byte[40]);
    }

    private static byte[] footer(final ByteBuffer b) {
        final int footer = b.position();
        // The end marker sits 4 bytes into the footer, right after the duration; that is the
        // offset the characterizer test corrupts.
        b.putInt(FRAME_DURATION_US).putShort((short) 0xCEAC);
        // Padding is counted from index 0 of the buffer, which is where the frame starts, so every
        // frame length is a multiple of 8; a raw frame reaches 280 and needs none.
        while (b.position() % 8 != 0) {
            b.put((byte) 0);
        }
        // The footer size includes the padding, and offset 4 gets the final frame length.
        b.putInt(0x4C, footer).putInt(0x50, b.position() - footer).putInt(4, b.position());
        return Arrays.copyOf(b.array(), b.position());
    }

    /** Gains 12.5, 2 and -3 dB; 16 channels from channel 5; statistics: HV on, 250 us. */
    private static void gateShot(final ByteBuffer b, final int index, final boolean sw, final boolean saturation, final short peakIndex,
            final boolean signal) {
        // The gains are in hundredths of dB: 1250 is read back as 12.5.
        b.putShort((short) index).putShort((short) GATE_SAMPLES).putInt(1250).putInt(200).putInt(-300);
        if (!sw) {
            b.putShort((short) 0);
        }
        // The gate count is 2 when a signal gate follows the peak gate, otherwise 1.
        b.putShort((short) 16).putShort((short) 5).putShort((short) (signal ? 2 : 1));
        gate(b, sw, 1, 0, 1);
        // The peak fields end with the peak index and value that the tests extract.
        b.putShort((short) 10).putShort((short) 20).putShort(peakIndex).putShort(PEAK_VALUE);
        if (signal) {
            gate(b, sw, 2, 2, 0);
            // The signal gate starts at 30 and holds SIGNAL.length samples, written as shorts
            // after a zero int, so its data takes 6 bytes.
            b.putShort((short) 30).putShort((short) SIGNAL.length).putInt(0);
            for (final short sample : SIGNAL) {
                b.putShort(sample);
            }
        }
        if (saturation) {
            // channel 40 and sample 18 saturated
            b.putInt(0).putInt(1 << 8).putShort((short) 0).putShort((short) (1 << 2));
        }
        // The top bit carries the HV status and the low bits the duration in microseconds: 0x8000
        // | 250 is 0x80FA, read back as HV on and 250e-6 s.
        b.putShort((short) (0x8000 | 250));
    }

    private static void gate(final ByteBuffer b, final boolean sw, final int id, final int compression, final int synchro) {
        if (!sw) {
            // A data slot gate starts with an extra zero short, making it 8 bytes against 6 in a
            // software slot.
            b.putShort((short) 0);
        }
        b.putShort((short) id).putShort((short) compression).putShort((short) synchro);
    }

    /** The image after its id: 2 columns, 3 rows, pixel data, 120 us, INT16 pixels. */
    private static void image(final ByteBuffer b) {
        b.putShort((short) 2).putShort((short) 3).putShort((short) 1).putShort((short) 120).putShort((short) 2);
        // The pixels are written row by row, two per row, so the pixel at column c and row r is
        // PIXELS[2 * r + c].
        for (final short pixel : PIXELS) {
            b.putShort(pixel);
        }
    }
}
