package fr.m2m.hal.platform.portable.lowlevel;

import java.nio.ByteBuffer;

/**
 * Native methods requiring direct calls (platform-specific)
 */
public class NativeMethods {

    static {
            // Unlike DataProviderAPINative, a missing library is not caught here. The
            // UnsatisfiedLinkError fails class initialization, so the first use of the class
            // throws ExceptionInInitializerError and every later use NoClassDefFoundError.
            System.loadLibrary("NativeMethods");
    }

    /**
     * Wait
     *
     * @param delayInMs Time to sleep (in ms)
     */
    public static native void Sleep(final int delayInMs);

    /**
     * Create a period begin for the running process.
     *
     * @param resolution Period resolution
     *
     * @return Return true is successful
     */
    public static native boolean PeriodBegin(final int resolution);

    /**
     * End the current period for the running process.
     *
     * @param resolution Period resolution
     *
     * @return Return true is successful
     */
    public static native boolean PeriodEnd(final int resolution);

    /**
     * Create a timer
     *
     * @return The timer handle
     */
    public static native long TimerCreate();

    /**
     * Start a timer
     *
     * @param timer Timer handle
     * @param timeoutInMs Time to wait when waiting on timer (in ms)
     *
     * @return Return true is successful
     */
    public static native boolean TimerStart(final long timer, int timeoutInMs);

    /**
     * Wait on a timer
     *
     * @param timer Timer handle
     * @param waitTimeInMs Wait time (in ms)
     *
     * @return Return true is successful
     */
    public static native boolean TimerWait(final long timer, int waitTimeInMs);

    /**
     * Cancel a timer
     *
     * @param timer Timer handle
     *
     * @return Return true is successful
     */
    public static native boolean TimerCancel(final long timer);

    /**
     * Destroy a timer
     *
     * @param timer Timer handle
     *
     * @return Return true is successful
     */
    public static native boolean TimerDestroy(final long timer);

    /**
     * Create a new buffer.
     *
     * @param size   The initial byte size to allocate.
     * @param direct Whether the buffer is direct
     *
     * @return The allocated buffer
     */
    public static native ByteBuffer BufferAllocate(final int size, boolean direct);

    /**
     * Fill a buffer with single value
     *
     * @param buffer Buffer to fill
     * @param value Value to use to fill the buffer
     *
     * @return Return true is successful
     */
    public static native boolean fillBuffer(final ByteBuffer buffer, byte value);

    /**
     * Release a buffer from memory
     *
     * @param buffer Buffer reference
     *
     * @return Return true is successful
     */
    public static native boolean BufferRelease(final ByteBuffer buffer);

    /**
     * Create a native crash
     */
    public static native void generateNativeCrash();
}
