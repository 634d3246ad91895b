/*
 * Decorates another IDataProvider: each method forwards its arguments to the wrapped provider and
 * returns that provider's result unchanged, so the wrapper holds no state beyond the provider
 * itself. Acquisition control, coder value access, IO group access, settings updates and the pause
 * and start/stop toggles call LogSettings.printLn first, some with a label and their boolean or
 * int argument appended. Session, stream, flash, system-info, FIR and buffer methods pass straight
 * through without that call. Because printLn runs before delegation, it runs even when the wrapped
 * call then throws.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class DataProviderLogWrapper implements IDataProvider {
    /**
     * Receives every forwarded call; it is fixed at construction, so a wrapper always targets the
     * same provider.
     */
    private final IDataProvider dp;

    /**
     * No null check is made here, so a null dp fails with NullPointerException at the first
     * forwarded call. Wrapping a wrapper is allowed and calls printLn once per layer.
     */
    public DataProviderLogWrapper(final IDataProvider dp) {
        this.dp = dp;
    }

    /**
     * Session calls are not logged; the EDPCSessionError comes straight from the wrapped provider,
     * and FlashDescriptorService compares it against DPC_Session_NoError itself.
     */
    @Override
    public EDPCSessionError openSession() {
        return dp.openSession();
    }

    @Override
    public EDPCSessionError openSession(final FwGroup fwGroup, final int fwSlotIdx) {
        return dp.openSession(fwGroup, fwSlotIdx);
    }

    @Override
    public boolean isSessionOpened() {
        return dp.isSessionOpened();
    }

    @Override
    public void closeSession() {
        dp.closeSession();
    }

    /**
     * The three acquisition transitions call printLn with no argument before delegating, so the
     * boolean result is never part of the logged text.
     */
    @Override
    public boolean startAcquisition() {
        LogSettings.printLn();
        return dp.startAcquisition();
    }

    @Override
    public boolean triggerAcquisition() {
        LogSettings.printLn();
        return dp.triggerAcquisition();
    }

    @Override
    public boolean stopAcquisition() {
        LogSettings.printLn();
        return dp.stopAcquisition();
    }

    /**
     * Unlike the start, trigger and stop calls around it, timerAcquisition is left unlogged.
     */
    @Override
    public int timerAcquisition() {
        return dp.timerAcquisition();
    }

    /**
     * The buffer is handed over as is; the wrapper neither reads it nor resets its position or
     * limit.
     */
    @Override
    public boolean getCoderValues(final ByteBuffer buffer) {
        LogSettings.printLn();
        return dp.getCoderValues(buffer);
    }

    @Override
    public boolean setCoderValues(final ByteBuffer buffer, final int length) {
        LogSettings.printLn();
        return dp.setCoderValues(buffer, length);
    }

    /**
     * Every IO group accessor calls printLn without its arguments, so group, index and value never
     * appear in the logged text; the bulk ByteBuffer variants below behave the same.
     */
    @Override
    public int getIOGroupCount() {
        LogSettings.printLn();
        return dp.getIOGroupCount();
    }

    @Override
    public String getIOGroupName(final int group) {
        LogSettings.printLn();
        return dp.getIOGroupName(group);
    }

    @Override
    public int getIOGroupInputCount(final int group) {
        LogSettings.printLn();
        return dp.getIOGroupInputCount(group);
    }

    @Override
    public int getIOGroupOutputCount(final int group) {
        LogSettings.printLn();
        return dp.getIOGroupOutputCount(group);
    }

    @Override
    public String getIOGroupInputName(final int group, final int index) {
        LogSettings.printLn();
        return dp.getIOGroupInputName(group, index);
    }

    @Override
    public String getIOGroupOutputName(final int group, final int index) {
        LogSettings.printLn();
        return dp.getIOGroupOutputName(group, index);
    }

    @Override
    public void setIOGroupOutput(final int group, final int index, final boolean value) {
        LogSettings.printLn();
        dp.setIOGroupOutput(group, index, value);
    }

    @Override
    public boolean getIOGroupInput(final int group, final int index) {
        LogSettings.printLn();
        return dp.getIOGroupInput(group, index);
    }

    @Override
    public void setIOGroupOutputs(final int group, final ByteBuffer buffer, final int length) {
        LogSettings.printLn();
        dp.setIOGroupOutputs(group, buffer, length);
    }

    @Override
    public void getIOGroupInputs(final int group, final ByteBuffer buffer) {
        LogSettings.printLn();
        dp.getIOGroupInputs(group, buffer);
    }

    @Override
    public boolean enableIODebugSignals(final boolean flag) {
        LogSettings.printLn();
        return dp.enableIODebugSignals(flag);
    }

    /**
     * Offsets and lengths for both buffers are forwarded unchanged; the wrapper does no range
     * check against buffer capacity.
     */
    @Override
    public boolean updateSettings(final ByteBuffer input, final int inputOffset, final int inputLen, final ByteBuffer output, final int outputOffset, final int outputLen) {
        LogSettings.printLn();
        return dp.updateSettings(input, inputOffset, inputLen, output, outputOffset, outputLen);
    }

    /**
     * The stream methods, including updateStream and checkStream, skip printLn entirely.
     */
    @Override
    public boolean beginStream(final ByteBuffer raub) {
        return dp.beginStream(raub);
    }

    @Override
    public boolean endStream() {
        return dp.endStream();
    }

    @Override
    public int updateStream(final int frameIdx) {
        return dp.updateStream(frameIdx);
    }

    @Override
    public int checkStream() {
        return dp.checkStream();
    }

    @Override
    public int getFlashTimestamp(final FwGroup fwGroup, final int fwSlotIdx) {
        return dp.getFlashTimestamp(fwGroup, fwSlotIdx);
    }

    @Override
    public int getFlashVersion(final FwGroup fwGroup, final int fwSlotIdx) {
        return dp.getFlashVersion(fwGroup, fwSlotIdx);
    }

    @Override
    public int getSlotCountMax(final FwGroup fwGroup) {
        return dp.getSlotCountMax(fwGroup);
    }

    /**
     * The mask is concatenated as a signed decimal int. For example, flags 5 logs resetMask=5 and
     * 0x80000000 logs resetMask=-2147483648.
     */
    @Override
    public boolean resetCoder(final int flags) {
        LogSettings.printLn("resetMask=" + flags);
        return dp.resetCoder(flags);
    }

    @Override
    public boolean isAcquisitionPaused() {
        return dp.isAcquisitionPaused();
    }

    @Override
    public boolean setAcquisitionPause(final boolean flag) {
        LogSettings.printLn("pause=" + flag);
        return dp.setAcquisitionPause(flag);
    }

    @Override
    public boolean setAcquisitionPauseResumeFromCoderEnable(final boolean flag) {
        LogSettings.printLn("enable=" + flag);
        return dp.setAcquisitionPauseResumeFromCoderEnable(flag);
    }

    @Override
    public boolean startStopCoder(final boolean flag) {
        LogSettings.printLn("startStop=" + flag);
        return dp.startStopCoder(flag);
    }

    @Override
    public boolean startStopTimer(final boolean flag) {
        LogSettings.printLn("startStop=" + flag);
        return dp.startStopTimer(flag);
    }

    @Override
    public boolean monitorStream(final FloatBuffer fb) {
        return dp.monitorStream(fb);
    }

    @Override
    public boolean incrementCoderValue(final int id, final int value) {
        LogSettings.printLn();
        return dp.incrementCoderValue(id, value);
    }

    @Override
    public boolean decrementCoderValue(final int id, final int value) {
        LogSettings.printLn();
        return dp.decrementCoderValue(id, value);
    }

    @Override
    public boolean isAcquisitionStarted() {
        LogSettings.printLn();
        return dp.isAcquisitionStarted();
    }

    @Override
    public boolean useEmulation() {
        return dp.useEmulation();
    }

    /**
     * The system-info calls return extra results through the present and sizeMax arrays; the
     * wrapper passes those same array objects to the wrapped provider.
     */
    @Override
    public boolean isSystemInfoAvailable(final SystemInfoId systemInfoId, final boolean[] present) {
        return dp.isSystemInfoAvailable(systemInfoId, present);
    }

    @Override
    public boolean getSystemInfoSizeMax(final SystemInfoId systemInfoId, final int[] sizeMax) {
        return dp.getSystemInfoSizeMax(systemInfoId, sizeMax);
    }

    @Override
    public boolean readSystemInfo(final SystemInfoId systemInfoId, final ByteBuffer buffer) {
        return dp.readSystemInfo(systemInfoId, buffer);
    }

    @Override
    public boolean writeSystemInfo(final SystemInfoId systemInfoId, final ByteBuffer buffer) {
        return dp.writeSystemInfo(systemInfoId, buffer);
    }

    /**
     * FIR buffers come from the wrapped provider and are returned as is; deleteByteBuffer below
     * hands a buffer back to that same provider.
     */
    @Override
    public ByteBuffer computeFir(final boolean emulation, final double frequency, final double sampleRate, final double linearFactor, final double[] frequencies) {
        return dp.computeFir(emulation, frequency, sampleRate, linearFactor, frequencies);
    }

    @Override
    public ByteBuffer convertFir(final ByteBuffer readBuffer, final int[] firIntegerPart, final int firLength) {
        return dp.convertFir(readBuffer, firIntegerPart, firLength);
    }

    @Override
    public void deleteByteBuffer(final ByteBuffer readBuffer) {
        dp.deleteByteBuffer(readBuffer);
    }

    @Override
    public int getFrameSizeMax(final int fcelIdx, final int frameIdx) {
        return dp.getFrameSizeMax(fcelIdx, frameIdx);
    }
}
