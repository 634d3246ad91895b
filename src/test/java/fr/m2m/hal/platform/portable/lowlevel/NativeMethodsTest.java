package fr.m2m.hal.platform.portable.lowlevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class NativeMethodsTest {

    @Test
    void buffersAreDirectFilledAndReleasedOnce() {
        final ByteBuffer buffer = NativeMethods.BufferAllocate(64, false);
        assertTrue(buffer.isDirect());
        assertEquals(64, buffer.capacity());
        assertTrue(NativeMethods.fillBuffer(buffer, (byte) 0x5A));
        for (int i = 0; i < 64; i++) {
            assertEquals(0x5A, buffer.get(i));
        }
        assertTrue(NativeMethods.BufferRelease(buffer));
        assertFalse(NativeMethods.BufferRelease(buffer));
        assertFalse(NativeMethods.BufferRelease(ByteBuffer.allocateDirect(8)));
    }
}
