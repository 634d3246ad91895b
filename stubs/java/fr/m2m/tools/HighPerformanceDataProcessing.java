// Stand-in for outside code: the native TFM post-processing library (HPDP), written from the HAL's calls.
package fr.m2m.tools;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native TFM post-processing library (HPDP), which can't be had. Plain Java: it
 * keeps TCG and working contexts under non-zero handles (0 means no context) and builds the
 * software TFM image from the firmware one, each pixel being the rectified firmware sample times
 * the context's gain and the TCG gain at the pixel's depth, saturated to 16 bits. The echo-dynamic
 * blocks hold the image maximum of each column (X) and of each row (Z), with its row or column.
 * Envelope and filter settings are kept and exported, not applied.
 */
public final class HighPerformanceDataProcessing {

    /** The code leading each output block: the size in bytes of its 16-bit samples. */
    private static final short INT16 = 2;

    private static final Map<Long, Object> CONTEXTS = new ConcurrentHashMap<>();
    private static final AtomicLong LAST_HANDLE = new AtomicLong();
    private static int initializations;

    /**
     * One curve per column from firstColumn on (the last one for the columns past it); a pixel's
     * depth is its row times dt. Gains in dB, times relative to the curve's first point.
     */
    private record TCGContext(int firstColumn, double dt, double[] gainOffsets, double[][] gains, double[][] times) {

        double gainDb(final int column, final int row) {
            if (column < firstColumn) {
                return 0;
            }
            final int curve = Math.min(column - firstColumn, gains.length - 1);
            final double[] gain = gains[curve];
            final double[] time = times[curve];
            final double t = row * dt;
            int i = 0;
            while (i < time.length - 1 && time[i + 1] <= t) {
                i++;
            }
            if (i == time.length - 1 || t <= time[i]) {
                return gainOffsets[curve] + gain[i];
            }
            return gainOffsets[curve] + gain[i] + (gain[i + 1] - gain[i]) * (t - time[i]) / (time[i + 1] - time[i]);
        }
    }

    private record WorkingContext(int pixelX, int pixelY, int envelopeMode, int envelopeAlgo, float[] envelopeFilterCoef,
            int filterMode, float[] filterCoef, int echoDynMode, double gain, long tcgContext) {
    }

    private HighPerformanceDataProcessing() {
    }

    public static synchronized void HPDP_Initialize() {
        initializations++;
    }

    /** The last termination drops every context left. */
    public static synchronized void HPDP_Terminate() {
        if (--initializations == 0) {
            CONTEXTS.clear();
        }
    }

    private static long add(final Object context) {
        final long handle = LAST_HANDLE.incrementAndGet();
        CONTEXTS.put(handle, context);
        return handle;
    }

    public static long HPDP_CreateTCGContext(final int firstColumn, final int curveCount, final double dt) {
        return add(new TCGContext(firstColumn, dt, new double[curveCount], new double[curveCount][], new double[curveCount][]));
    }

    /** points: pointCount (gain, time) pairs of doubles, in the buffer's byte order. */
    public static void HPDP_SetTCGContextCurve(final long tcgContext, final int curveIndex, final double gainOffset,
            final int pointCount, final ByteBuffer points) {
        final TCGContext context = (TCGContext) CONTEXTS.get(tcgContext);
        final double[] gains = new double[pointCount];
        final double[] times = new double[pointCount];
        for (int i = 0; i < pointCount; i++) {
            gains[i] = points.getDouble(16 * i);
            times[i] = points.getDouble(16 * i + 8);
        }
        context.gainOffsets()[curveIndex] = gainOffset;
        context.gains()[curveIndex] = gains;
        context.times()[curveIndex] = times;
    }

    public static long HPDP_CreateWorkingTFMContext(final int pixelX, final int pixelY, final int envelopeMode,
            final int envelopeAlgo, final float[] envelopeFilterCoef, final int filterMode, final float[] filterCoef,
            final int echoDynMode, final double gain, final long tcgContext) {
        return add(new WorkingContext(pixelX, pixelY, envelopeMode, envelopeAlgo, envelopeFilterCoef.clone(), filterMode,
                filterCoef.clone(), echoDynMode, gain, tcgContext));
    }

    /**
     * Reads pixelX x pixelY 16-bit samples (row-major, a row per depth) at rfOffset and writes at
     * tfmOffset the pixel block, then the X echo-dynamic block (mode bit 0x1), then the Z one (0x2):
     * each a format code followed by the values, the echo blocks then a code and the indexes.
     */
    public static void HPDP_ProcessTFM(final long workingContext, final ByteBuffer rfData, final int rfOffset,
            final ByteBuffer tfmData, final int tfmOffset) {
        final WorkingContext context = (WorkingContext) CONTEXTS.get(workingContext);
        final TCGContext tcg = (TCGContext) CONTEXTS.get(context.tcgContext());
        final int columns = context.pixelX();
        final int rows = context.pixelY();
        final short[] image = new short[columns * rows];
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                final int pixel = row * columns + column;
                final double gainDb = context.gain() + (tcg == null ? 0 : tcg.gainDb(column, row));
                final double value = Math.abs(rfData.getShort(rfOffset + 2 * pixel)) * Math.pow(10, gainDb / 20);
                image[pixel] = (short) Math.min(Short.MAX_VALUE, Math.round(value));
            }
        }
        int at = tfmOffset;
        tfmData.putShort(at, INT16);
        at += 2;
        for (short value : image) {
            tfmData.putShort(at, value);
            at += 2;
        }
        if ((context.echoDynMode() & 0x1) != 0) {
            at = putEchoDynamic(tfmData, at, image, columns, rows, 1, columns);
        }
        if ((context.echoDynMode() & 0x2) != 0) {
            putEchoDynamic(tfmData, at, image, rows, columns, columns, 1);
        }
    }

    /**
     * For each of count lines (line i starting at pixel i * lineStep), the maximum over its length
     * pixels (pixelStep apart) and the position of that maximum in the line.
     */
    private static int putEchoDynamic(final ByteBuffer tfmData, final int offset, final short[] image, final int count,
            final int length, final int lineStep, final int pixelStep) {
        final int indexes = offset + 2 + 2 * count;
        tfmData.putShort(offset, INT16);
        tfmData.putShort(indexes, INT16);
        for (int line = 0; line < count; line++) {
            int best = 0;
            for (int position = 1; position < length; position++) {
                if (image[line * lineStep + position * pixelStep] > image[line * lineStep + best * pixelStep]) {
                    best = position;
                }
            }
            tfmData.putShort(offset + 2 + 2 * line, image[line * lineStep + best * pixelStep]);
            tfmData.putShort(indexes + 2 + 2 * line, (short) best);
        }
        return indexes + 2 + 2 * count;
    }

    public static void HPDP_DeleteTCGContext(final long tcgContext) {
        CONTEXTS.remove(tcgContext);
    }

    public static void HPDP_DeleteWorkingContext(final long workingContext) {
        CONTEXTS.remove(workingContext);
    }

    /** Writes the working context and its TCG context as text; false for an unknown handle or a write failure. */
    public static boolean HPDP_ExportWorkingTFMContext(final long workingContext, final String filePath) {
        final WorkingContext context = (WorkingContext) CONTEXTS.get(workingContext);
        if (context == null) {
            return false;
        }
        final StringBuilder text = new StringBuilder();
        text.append("working TFM context ").append(workingContext).append('\n')
                .append("pixels ").append(context.pixelX()).append(" x ").append(context.pixelY()).append('\n')
                .append("envelope mode ").append(context.envelopeMode()).append(", algo ").append(context.envelopeAlgo())
                .append(", coefficients ").append(Arrays.toString(context.envelopeFilterCoef())).append('\n')
                .append("filter mode ").append(context.filterMode()).append(", coefficients ")
                .append(Arrays.toString(context.filterCoef())).append('\n')
                .append("echo dynamic mode ").append(context.echoDynMode()).append('\n')
                .append("gain ").append(context.gain()).append(" dB\n")
                .append("TCG context ").append(context.tcgContext()).append('\n');
        final TCGContext tcg = (TCGContext) CONTEXTS.get(context.tcgContext());
        if (tcg != null) {
            text.append("first column ").append(tcg.firstColumn()).append(", dt ").append(tcg.dt()).append('\n');
            for (int curve = 0; curve < tcg.gains().length; curve++) {
                text.append("curve ").append(curve).append(": offset ").append(tcg.gainOffsets()[curve])
                        .append(" dB, gains ").append(Arrays.toString(tcg.gains()[curve]))
                        .append(", times ").append(Arrays.toString(tcg.times()[curve])).append('\n');
            }
        }
        try {
            Files.writeString(Path.of(filePath), text);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
