// Stand-in for outside code: the byte-buffer helpers of the host application's core library
// (fr.cea.impact.core.utils.io), written from the HAL's calls.
package fr.cea.impact.core.utils.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;

public class ByteBufferTools {

    /**
     * Writes the remaining bytes of bb (position to limit) to f; bb's position is left as it was.
     * The callers dump buffers for diagnosis, often while handling another error, so a failure is
     * only reported on standard error.
     */
    public static void writeToFile(final File f, final ByteBuffer bb, final boolean append) {
        final ByteBuffer view = bb.duplicate();
        try (FileChannel out = new FileOutputStream(f, append).getChannel()) {
            while (view.hasRemaining()) {
                out.write(view);
            }
        } catch (IOException e) {
            System.err.println("Cannot write " + f + ": " + e);
        }
    }

    public static void writeToFile(final String path, final ByteBuffer bb, final boolean append) {
        writeToFile(new File(path), bb, append);
    }

    /** Reads the whole file into a new direct buffer, positioned at 0; I/O errors are thrown unchecked. */
    public static ByteBuffer allocateDirectFromFile(final File f) {
        try {
            final byte[] bytes = Files.readAllBytes(f.toPath());
            return ByteBuffer.allocateDirect(bytes.length).put(bytes).rewind();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A view of bytes [offset, offset + length) of bb, counted from index 0, in bb's byte order. */
    public static ByteBuffer subBufferView(final ByteBuffer bb, final int offset, final int length) {
        return bb.slice(offset, length).order(bb.order());
    }
}
