// Stand-in for outside code: the file helpers of the host application's core library
// (fr.cea.impact.core.utils.io), written from the HAL's calls.
package fr.cea.impact.core.utils.io;

import fr.m2m.resources.IEntry;
import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.file.StandardOpenOption;

public class ImpactIOUtils {

    /** Copies the whole source file into target, which is created or truncated. */
    public static void copyStream(final File source, final IEntry target) throws IOException {
        try (FileChannel in = FileChannel.open(source.toPath(), StandardOpenOption.READ);
                WritableByteChannel out = target.createBinary()) {
            final long size = in.size();
            long position = 0;
            while (position < size) {
                position += in.transferTo(position, size - position, out);
            }
        }
    }
}
