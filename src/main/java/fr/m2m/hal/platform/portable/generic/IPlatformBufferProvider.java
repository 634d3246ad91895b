/*
 * Allocates, fills with one byte value, and releases platform ByteBuffers.
 */
package fr.m2m.hal.platform.portable.generic;

import java.nio.ByteBuffer;

public interface IPlatformBufferProvider {
    ByteBuffer allocateBuffer(final int length);
    void fillBuffer(final ByteBuffer bb, final byte value);
    void releaseBuffer(final ByteBuffer bb);
}
