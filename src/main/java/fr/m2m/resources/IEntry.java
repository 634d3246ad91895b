/*
 * Byte-level handle on one recording file. It is read through a seekable channel and written
 * through a channel that creates or truncates the file. It also offers an existence check and a
 * delete.
 */
package fr.m2m.resources;

import java.io.IOException;
import java.nio.channels.SeekableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * A file of a recording, as the calling program hands it to the HAL.
 */
public interface IEntry {

    SeekableByteChannel readBinary() throws IOException;

    /** Creates the entry, or truncates it, for writing. */
    WritableByteChannel createBinary() throws IOException;

    boolean exists();

    boolean delete();
}
