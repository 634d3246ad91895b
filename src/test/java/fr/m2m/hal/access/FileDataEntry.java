/*
 * A file-backed data entry, used by the tests to feed the access and platform code without a real
 * resource store. It serves as its own data entry and opens channels straight on its path, and its
 * peak entries are sibling files named after it.
 */
package fr.m2m.hal.access;

import fr.m2m.resources.IEntry;
import fr.m2m.resources.IImpactDataEntry;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.channels.SeekableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/** A data entry of the calling program, backed by one file; its peak entries are files beside it. */
public final class FileDataEntry implements IImpactDataEntry, IEntry {

    /**
     * The file is not created here; it is only touched by the channel, exists, delete and bytes
     * calls.
     */
    private final Path path;

    public FileDataEntry(final Path path) {
        this.path = path;
    }

    @Override
    public IEntry getDataEntry() {
        return this;
    }

    @Override
    public FileDataEntry getDataPeaksEntry(final int salvoId, final int dataId) {
        // For data.bin, salvo 0 and data 1 this gives data.bin_peaks_0_1 in the same directory;
        // each call returns a new object, and no file is created.
        return new FileDataEntry(path.resolveSibling(path.getFileName() + "_peaks_" + salvoId + "_" + dataId));
    }

    @Override
    public SeekableByteChannel readBinary() throws IOException {
        return Files.newByteChannel(path, StandardOpenOption.READ);
    }

    @Override
    public WritableByteChannel createBinary() throws IOException {
        // The file is truncated if it exists, so a writer always starts from an empty file.
        return Files.newByteChannel(path, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
    }

    @Override
    public boolean exists() {
        return Files.exists(path);
    }

    @Override
    public boolean delete() {
        // deleteIfExists returns false when the file is already gone. Since this override declares
        // no checked exception, an IOException is rethrown unchecked.
        try {
            return Files.deleteIfExists(path);
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public byte[] bytes() throws IOException {
        // Reads the whole file into memory, so it is meant for the small entries these tests
        // build.
        return Files.readAllBytes(path);
    }
}
