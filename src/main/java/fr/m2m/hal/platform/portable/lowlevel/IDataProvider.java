/*
 * Declares the operations of a DataProvider back end: session control, acquisition and pause,
 * coder values, GPIO groups, settings upload and frame streaming, firmware slot queries, system
 * information and FIR filters. Session results and firmware or system-info selectors are typed by
 * the nested enums rather than raw integers. The method set parallels the natives of
 * DataProviderAPINative, whose comments give units and return codes.
 */
package fr.m2m.hal.platform.portable.lowlevel;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public interface IDataProvider {

    /**
     * The ordinals here do not follow the SESSION_ codes of DataProviderAPINative: the DDR error
     * is ordinal 2 while -2 there is the generic error. Any conversion must therefore go by name,
     * not by ordinal or negated code.
     */
    enum EDPCSessionError {
        DPC_Session_NoError,
        DPC_Session_FPGAError,
        DPC_Session_FPGA_DDRError,
        DPC_Session_GenericError,
        DPC_Session_GPIOError,
        DPC_Session_PlatformError
    }

    /**
     * The explicit numbers skip 2, so AutoTest has ordinal 2 but index 3; use getIndex, not
     * ordinal, wherever the number matters.
     */
    enum FwGroup {
        Fallback(0),
        Applicative(1),
        AutoTest(3);

        private final int group;

        FwGroup(final int group) {
            this.group = group;
        }

        public int getIndex() {
            return this.group;
        }
    }

    /**
     * Only the calibration entries are offered here, so their ordinals 0 to 2 differ from
     * DataProviderAPINative's ids 2 to 4 for the same names.
     */
    enum SystemInfoId {
        CalibrationGainConv0,
        CalibrationGainConv1,
        CalibrationGainPA
    }

    EDPCSessionError openSession();

    EDPCSessionError openSession(final FwGroup group, final int slot);

    boolean useEmulation();

    boolean isSessionOpened();

    void closeSession();

    boolean isAcquisitionStarted();

    boolean startAcquisition();

    boolean triggerAcquisition();

    boolean stopAcquisition();

    int timerAcquisition();

    boolean getCoderValues(final ByteBuffer values);

    boolean setCoderValues(final ByteBuffer values, final int flag);

    boolean resetCoder(int coderIdx);

    boolean incrementCoderValue(int coderIdx, int value);

    boolean decrementCoderValue(int coderIdx, int value);

    int getIOGroupCount();

    String getIOGroupName(final int group);

    int getIOGroupInputCount(final int group);

    int getIOGroupOutputCount(final int group);

    String getIOGroupInputName(final int group, final int input);

    String getIOGroupOutputName(final int group, final int output);

    void setIOGroupOutput(final int group, final int output, final boolean flag);

    boolean getIOGroupInput(final int group, final int input);

    void setIOGroupOutputs(final int group, final ByteBuffer set, final int state);

    void getIOGroupInputs(final int group, final ByteBuffer get);

    boolean enableIODebugSignals(final boolean enable);

    boolean setAcquisitionPauseResumeFromCoderEnable(final boolean enable);

    boolean updateSettings(final ByteBuffer fw, final int fwsize, final int fwofs, final ByteBuffer pad, final int padsize, final int padofs);

    boolean beginStream(final ByteBuffer out);

    boolean endStream();

    int updateStream(final int amount);

    int checkStream();

    int getFlashVersion(final FwGroup source, final int slot);

    int getFlashTimestamp(final FwGroup source, final int slot);

    int getSlotCountMax(final FwGroup source);

    boolean isAcquisitionPaused();

    boolean setAcquisitionPause(final boolean state);

    boolean startStopCoder(final boolean enable);

    boolean startStopTimer(final boolean enable);

    int getFrameSizeMax(final int samples, final int bits);

    /**
     * Deprecated, and DataProviderAPINative declares no method of this name.
     */
    @Deprecated
    boolean monitorStream(final FloatBuffer out);

    boolean isSystemInfoAvailable(final SystemInfoId id, final boolean[] result);

    boolean getSystemInfoSizeMax(final SystemInfoId id, final int[] result);

    boolean readSystemInfo(final SystemInfoId id, final ByteBuffer buffer);

    boolean writeSystemInfo(final SystemInfoId id, final ByteBuffer buffer);

    ByteBuffer computeFir(final boolean pass, final double transducerFrequency, final double samplingFrequency, final double a0, final double[] b);

    ByteBuffer convertFir(final ByteBuffer data, final int[] rawdata, final int index);

    void deleteByteBuffer(final ByteBuffer buffer);
}
