package fr.m2m.hal.platform.portable.lowlevel;

import java.nio.ByteBuffer;

/**
 * Low level access to DataProvider API (DataProviderAPI native library)
 */
public class DataProviderAPINative {
    private static final DataProviderAPINative instance;
    private static boolean moduleLoaded;

    static {
        // A missing library is tolerated here. The class still loads and getInstance still returns
        // an instance, but any native call then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("DataProviderAPI");
            moduleLoaded = true;
        } catch (final UnsatisfiedLinkError ex) {
            moduleLoaded = false;
        }
        // instance is final, so it is assigned once on both paths, after the load attempt.
        instance = new DataProviderAPINative();
        if (moduleLoaded) {
            // Native logging is set up only when the library loaded, and its returned flag is not
            // checked.
            instance.initialize_log();
        }
    }

    /**
     * Always returns the single instance created in the static block, never null.
     */
    public static DataProviderAPINative getInstance() {
        return instance;
    }

    // Session Error Codes
    public static final int SESSION_NOERROR = 0;
    /**
     * Zero means success and every error is negative. IDataProvider.EDPCSessionError lists the DDR
     * error before the generic one, so its ordinals do not equal these codes negated.
     */
    public static final int SESSION_FPGA_ERROR = -1;
    public static final int SESSION_GENERIC_ERROR = -2;
    public static final int SESSION_DDR_ERROR = -3;
    public static final int SESSION_GPIO_ERROR = -4;
    public static final int SESSION_PLATFORM_ERROR = -5;

    /**
     * Bit flags for the coderFlag argument of setCoderValues, combined with OR. Example:
     * FLAG_CODER_1 | FLAG_CODER_3 is 5.
     */
    public static final int FLAG_CODER_1 = (1 << 0);
    public static final int FLAG_CODER_2 = (1 << 1);
    public static final int FLAG_CODER_3 = (1 << 2);
    public static final int FLAG_CODER_TIME = (1 << 3);
    public static final int FLAG_CODER_EXT = (1 << 4);
    /**
     * All five coder bits set, which is 31.
     */
    public static final int FLAG_CODER_ALL = (FLAG_CODER_1 | FLAG_CODER_2 | FLAG_CODER_3 | FLAG_CODER_TIME | FLAG_CODER_EXT);

    /**
     * Passed as systemInfoId to the system info calls. IDataProvider.SystemInfoId has no entry for
     * the two EPROM IDs, so its ordinals run 2 lower than these values.
     */
    public static final int SYSTEM_INFO_ID__EPROM_ER_INFO_0 = 0;
    public static final int SYSTEM_INFO_ID__EPROM_ER_INFO_1 = 1;
    public static final int SYSTEM_INFO_ID__CALIBRATION_GAIN_CONV_0 = 2;
    public static final int SYSTEM_INFO_ID__CALIBRATION_GAIN_CONV_1 = 3;
    public static final int SYSTEM_INFO_ID__CALIBRATION_GAIN_PA = 4;


    /**
     * Initialize Native log
     *
     * @return Is successful
     */
    public native boolean initialize_log();

    /**
     * Initialize Data Provider settings from file
     *
     * @param path Path of MATLAB settings file
     *
     * @return Is settings have been successfully loaded
     */
    public native boolean initialize(String path);

    /**
     * Check if running in emulation mode or not
     *
     * @return Is running in emulation mode or not
     */
    public native boolean isEmulationMode();

    /**
     * Check is session has been opened
     *
     * @return Is session opened
     */
    public native boolean isSessionOpened();

    /**
     * Open DataProvider session
     *
     * @return Is session opened
     */
    public native boolean openSession();

    /**
     * Open DataProvider session from a slot
     *
     * @param slot       slot index
     * @param slotOrigin firmware origin of the slot
     * @return Is session opened
     */
    public native boolean openSessionFromSlot(int slot, int slotOrigin);

    /**
     * Return the last FPGA index got from a call to openSessionFromSlot()
     *
     * @param slot       Output array - will be updated with the FPGA index
     * @param slotOrigin Output array - will be updated with the firmware origin of the slot
     * @return Is session opened
     */
    public native boolean getLastOpenSessionInfo(int[] slot, int[] slotOrigin);

    /**
     * Close Data Provider session
     */
    public native void closeSession();

    /**
     * Start frame acquisition
     *
     * @return Is started
     */
    public native boolean startAcquisition();

    /**
     * Check if frame acquisition is started
     *
     * @return Is acquisition started
     */
    public native boolean isAcquisitionStarted();

    /**
     * Stop frame acquisition
     *
     * @return Is stopped
     */
    public native boolean stopAcquisition();

    /**
     * Update DMA transfer buffers with new FW settings
     *
     * @param settingsBuffer FW settings buffer
     * @param settingsSize   Size of FW Settings in words (4 x byte)
     * @param settingsOffset Offset in IO FIFO for writing FW settings
     * @param paddingBuffer  Padding settings buffer
     * @param paddingSize    Size of padding in words (4 x byte)
     * @param paddingOffset  Offset in IO FIFO for writing padding
     *
     * @return Is updated
     */
    public native boolean updateSettings(ByteBuffer settingsBuffer, int settingsSize, int settingsOffset, ByteBuffer paddingBuffer, int paddingSize, int paddingOffset);

    /**
     * Begin streaming
     *
     * @param buffer Buffer used to hold frame data after acquisition
     *
     * @return Is started
     */
    public native boolean beginStream(ByteBuffer buffer);

    /**
     * End streaming
     *
     * @return Is stopped
     */
    public native boolean endStream();

    /**
     * Update DMA for IO transfer
     *
     * @param frameCount Number of frame that will be acquired
     *
     * @return Frame buffer remaining space in bytes or error if < 0
     */
    public native int updateStream(int frameCount);

    /**
     * Check DMA if complete (done only on single frame acquisition)
     *
     * @return Frame buffer remaining space in bytes or error if < 0
     */
    public native int checkStream();

    /**
     * Return current Timer in sequencer
     *
     * @return Current timer index in sequencer
     */
    public native int getTimerAcquisition();

    /**
     * Trigger a single frame acquisition
     *
     * @return Is triggered
     */
    public native boolean triggerAcquisition();

    /**
     * Retrieves all coder values
     *
     * @param buffer Output buffer for coder values
     *
     * @return Return true if there is no error, false otherwise
     */
    public native boolean getCoderValues(ByteBuffer buffer);

    /**
     * Set new coder value
     *
     * @param coderVals 32b signed integer interleaved coder values buffer
     * @param coderFlag Combination of coder to write to
     *
     * @return Return true if there is no error, false otherwise
     */
    public native boolean setCoderValues(ByteBuffer coderVals, int coderFlag);


    /**
     * Reset coder value
     *
     * @param coderIdx Index of coder to reset
     * @return Return true if there is no error, false otherwise
     */
    public native boolean resetCoder(int coderIdx);

    /**
     * Increment coder by a specified value
     *
     * @param coderIdx Index of coder to increment
     * @param value    Value to increment by
     * @return Return true if there is no error, false otherwise
     */
    public native boolean incrementCoderValue(int coderIdx, int value);


    /**
     * Decrement coder by a specified value
     *
     * @param coderIdx Index of coder to decrement
     * @param value    Value to decrement by
     * @return Return true if there is no error, false otherwise
     */
    public native boolean decrementCoderValue(int coderIdx, int value);


    /**
     * Check if acquisition is paused
     *
     * @return Is acquisition paused
     */
    public native boolean isAcquisitionPaused();

    /**
     * Set pause state of acquisition
     *
     * @param state Pause state to enable or disable
     *
     * @return Return true if there is no error, false otherwise
     */
    public native boolean setAcquisitionPause(boolean state);

    /**
     * Set pause-resume from external TTL coder state of acquisition
     *
     * @param enable Enable of disable pause-resume from TTL
     *
     * @return Return true if there is no error, false otherwise
     */
    public native boolean setAcquisitionPauseResumeFromCoderEnable(boolean enable);

    /**
     * Enable or disable timer control from coder (position and reset) delay counting
     *
     * @param enable Enable of disable timers control from coder
     *
     * @return Return true if there is no error, false otherwise
     */
    public native boolean startStopCoder(boolean enable);

    /**
     * Enable or disable delays counting, timers will follow coder position according to a specified resolution
     *
     * @param enable Enable or disable timer counting
     *
     * @return Return true if there is no error, false otherwise
     */
    public native boolean startStopTimer(boolean enable);

    /**
     * Return the maximum allowed size of an image, relatively to the number of Sample channels
     *
     * @param channelCount Number of samples acquired per channel
     * @param order        Second sizing parameter
     *
     * @return Max frame width if succeed, otherwise 0
     */
    public native int getFrameSizeMax(int channelCount, int order);

    /**
     * Get the number of IO groups supplied by the FPGA
     *
     * @return number of IO groups
     */
    public native int getIOGroupCount();

    /**
     * Get the name of a specific IO group
     *
     * @param ioGroupIdx GPIO group index
     *
     * @return return the IO group name if it exists, null otherwise
     */
    public native String getIOGroupName(int ioGroupIdx);

    /**
     * Get the number of GPIO output for a specific GPIO group
     *
     * @param ioGroup GPIO group index
     *
     * @return number of GPIO outputs
     */
    public native int getIOGroupOutputCount(int ioGroup);

    /**
     * Get the number of GPIO input for a specific GPIO group
     *
     * @param ioGroup GPIO group index
     *
     * @return number of GPIO inputs
     */
    public native int getIOGroupInputCount(int ioGroup);

    /**
     * Get the name of a specific GPIO input for a GPIO group
     *
     * @param ioGroup     GPIO group index
     * @param ioGroupIdx  IO group index
     *
     * @return return the IO name if it exists, null otherwise
     */
    public native String getIOGroupInputName(int ioGroup, int ioGroupIdx);

    /**
     * Get the name of a specific GPIO output for a GPIO group
     *
     * @param ioGroup     GPIO group index
     * @param ioGroupIdx  IO group index
     *
     * @return return the IO name if it exists, null otherwise
     */
    public native String getIOGroupOutputName(int ioGroup, int ioGroupIdx);

    /**
     * Set the value of a GPIO output
     *
     * @param ioGroup     GPIO group index
     * @param ioGroupIdx  IO group index
     * @param state       state 0 or 1
     */
    public native void setIOGroupOutput(int ioGroup, int ioGroupIdx, boolean state);

    /**
     * Get the value of a GPIO input
     *
     * @param ioGroup     GPIO group index
     * @param ioGroupIdx  IO group index
     *
     * @return state of the input
     */
    public native boolean getIOGroupInput(int ioGroup, int ioGroupIdx);

    /**
     * Set the value of a GPIO output for a GPIO group
     *
     * @param ioGroup     GPIO group index
     * @param buffer      buffer of int
     * @param set         state for all gpio
     */
    public native void setIOGroupOutputs(int ioGroup, ByteBuffer buffer, int set);

    /**
     * Get the values of the GPIO inputs for a GPIO group
     *
     * @param ioGroup     GPIO group index
     * @param buffer      buffer of byte
     */
    public native void getIOGroupInputs(int ioGroup, ByteBuffer buffer);

    /**
     * Enable or disable debugging signals for process synchronization  during an acquisition
     *
     * @param enable Enable or disable debugging signals
     *
     * @return Is successful
     */
    public native boolean enableIODebugSignals(boolean enable);

    /**
     * Retrieves  the version of the specified firmware slot
     *
     * @param slot       Index of firmware slot
     * @param slotOrigin firmware origin of the slot
     * @return Return the version of the specified slot
     */
    public native int getFlashVersion(int slot, int slotOrigin);

    /**
     * Retrieves  the timestamp of the specified firmware slot
     *
     * @param slot       Index of firmware slot
     * @param slotOrigin firmware origin of the slot
     * @return Return the timestamp of the specified slot
     */
    public native int getFlashTimestamp(int slot, int slotOrigin);

    /**
     * Retrieves  the maximum number of slot of the specified firmware from FPGA memory
     *
     * @param source Index of firmware source
     *
     * @return Return the maximum number of slot of the specified firmware from FPGA memory
     */
    public native int getFlashSlotCountMax(int source);


    /**
     * Export frame auto-test results in a file
     *
     * @param output    output buffer where results are saved
     * @param label     label of the results
     * @param directory directory of the exported file
     *
     * @return return true if succeed, otherwise false
     */
    public native boolean exportFrameAutoTestResults(ByteBuffer output, String label, String directory);

    /**
     * Return if a system information is available
     *
     * @param systemInfoId System info ID
     * @param result Result is a array of boolean to return
     *
     * @return return true if succeed, otherwise false
     */
    public native boolean isSystemInfoAvailable(int systemInfoId, boolean[] result);

    /**
     * Return the maximum size of a some system information
     *
     * @param systemInfoId System info ID
     * @param result Result is a array to return last information ID maximum size
     *
     * @return return true if succeed, otherwise false
     */
    public native boolean getSystemInfoSizeMax(int systemInfoId, int[] result);

    /**
     * Read a system information
     *
     * @param systemInfoId System info ID
     * @param result Output is a result buffer
     *
     * @return return true if succeed, otherwise false
     */
    public native boolean readSystemInfo(int systemInfoId, ByteBuffer result);

    /**
     * Write a system information at a specified index
     *
     * @param systemInfoId System info ID
     * @param info Input is a buffer to write
     *
     * @return return true if succeed, otherwise false
     */
    public native boolean writeSystemInfo(int systemInfoId, ByteBuffer info);

    /**
     * Create a Fir from DataProvider FIR tab
     *
     * @param flag true if the filter is bandpass, false if the filter is lowpass
     * @param transducerFrequency center frequency of the transducer
     * @param samplingFrequency sampling frequency of the acquisition
     * @param a0 filter coefficient a0
     * @param b filter coefficients b
     *
     * @return ByteBuffer which contains the filter information
     */
    public native ByteBuffer computeFir(boolean flag, double transducerFrequency, double samplingFrequency, double a0, double[] b);

    /**
     * Convert the fir stored in ByteBuffer into the native Fir type used by a FrameBuilder
     *
     * @param data array of bits which contains the filter coefficients from DataProvider
     * @param rawData raw filter data
     * @param nbBits number of bits contained in the data buffer
     *
     * @return ByteBuffer which contains the converted filter
     */
    public native ByteBuffer convertFir(ByteBuffer data, int[] rawData, int nbBits);

    /**
     * Release buffer previously allocated from DataProvider lib
     *
     * @param buffer the buffer
     */
    public native void deleteByteBuffer(final ByteBuffer buffer);

    /**
     * Log messages
     */
    public static void log_stdout(String s) {
        // Uses print, not println, so no line break is added and each message must carry its own.
        System.out.print(s);
    }

}
