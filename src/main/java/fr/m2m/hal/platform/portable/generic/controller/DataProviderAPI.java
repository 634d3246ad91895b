/*
 * Adapts the IDataProvider interface onto the DataProviderAPINative instance. Most methods forward
 * their arguments unchanged. The added logic covers session opening, a buffer check in
 * updateSettings, a Java-side acquisition flag and the mapping of system-info ids to native
 * indices. Both openSession overloads time the native open and close the session again when it
 * fails. They then query the last open info to build the returned error code.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.lowlevel.DataProviderAPINative;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class DataProviderAPI implements IDataProvider
{
	private final DataProviderAPINative dpApi;
	
	
	public DataProviderAPI(String instanceName)
	{
		this.dpApi = DataProviderAPINative.getInstance();
	}

	@Override
	public boolean useEmulation()
	{
		return this.dpApi.isEmulationMode();
	}

	@Override
	public EDPCSessionError openSession()
	{
		// Times the native open so its duration is logged whether it succeeds or not.
		LogSettings.Chrono ch1 = new LogSettings.Chrono();
		ch1.start();
		boolean status = this.dpApi.openSession();
		boolean opened = status;
		ch1.stop();
	
		LogSettings.printLn(ch1.getDeltaMsStr("Open Session"));
		
		if (!status)
		{
			// Open session failed, release DataProvider
			this.dpApi.closeSession();
		}

		// One-element arrays act as output parameters filled by the native call.
		int[] errorCode = new int[1];
		int[] openRetryCount = new int[1];
		// The status is replaced here; the open result is kept in opened for the return value.
		status = this.dpApi.getLastOpenSessionInfo(errorCode, openRetryCount);
		
		// A code outside 0 to -5 makes convertDPErrCode throw HALInternalException, so openSession
		// can throw instead of returning.
		EDPCSessionError code = convertDPErrCode(errorCode[0]);
		
		dispatchSessionErrorCode(status, code, openRetryCount[0]);
		
		// A nonzero error code with a successful open and query still returns NoError; that case
		// is only logged.
		if (status && opened)
		{
			return EDPCSessionError.DPC_Session_NoError;
		}
		// Reached when the open or the info query failed. An open that failed with code -1 gives
		// DPC_Session_FPGAError. An open that failed with code 0 gives DPC_Session_GenericError,
		// so a failed open never reports NoError. An open that succeeded while the query failed
		// returns the converted code as it is, which can be NoError.
		return (opened || code != EDPCSessionError.DPC_Session_NoError) ? code : EDPCSessionError.DPC_Session_GenericError;
	}


	@Override
	public EDPCSessionError openSession(FwGroup fwGroup, int slot)
	{
		// A firmware target is given by both arguments or by neither. (null, -1) keeps the current
		// firmware, while (null, 2) or (group, -1) throws before anything is opened.
		if ((fwGroup == null && slot != -1) || (fwGroup != null && slot == -1))
		{
			throw new HALInternalException("Set group to null and slot to -1 to keep current FW !");
		}

		LogSettings.Chrono ch1 = new LogSettings.Chrono();
		ch1.start();
		// A null group with slot -1 keeps the current firmware
		boolean status = (fwGroup == null) ? this.dpApi.openSession() : this.dpApi.openSessionFromSlot(fwGroup.getIndex(), slot);
		boolean opened = status;
		ch1.stop();

		LogSettings.printLn(ch1.getDeltaMsStr("Open Session group=" + fwGroup + ", slot=" + slot));
		
		if (!status)
		{
			// Open session failed, release DataProvider
			this.dpApi.closeSession();
		}
		

		int[] errorCode = new int[1];
		int[] openRetryCount = new int[1];
		// From here the flow matches the no-argument overload: query, convert, log, then choose
		// the result.
		status = this.dpApi.getLastOpenSessionInfo(errorCode, openRetryCount);
		
		EDPCSessionError code = convertDPErrCode(errorCode[0]);
		
		dispatchSessionErrorCode(status, code, openRetryCount[0]);
		
		if (status && opened)
		{
			return EDPCSessionError.DPC_Session_NoError;
		}
		return (opened || code != EDPCSessionError.DPC_Session_NoError) ? code : EDPCSessionError.DPC_Session_GenericError;
	}

	/**
	 * Logs a warning only when the info query succeeded yet reported a nonzero code, which can
	 * happen even after a successful open. It then passes the code's name to the String overload.
	 */
	private void dispatchSessionErrorCode(boolean status, EDPCSessionError error, int openRetryCount)
	{
		if (status == true)
		{
			if (error != EDPCSessionError.DPC_Session_NoError)
			{
				LogSettings.printLn("[DP] Warning: Errors occured during open session (LastErrorCode=" + error + "; openRetry=" + openRetryCount + "); See IMPACT-8546 (Gen1) or IMPACT-18112 (Gen2)");
			}
		}
		
		dispatchSessionErrorCode(status, error.toString(), openRetryCount);
	}

	/**
	 * Function to dispatch error code.
	 */
	@SuppressWarnings("unused")
	private void dispatchSessionErrorCode(boolean status, String sessionErrorCodes, int openRetryCount)
	{
		
	}

	/**
	 * Maps the native session codes 0 to -5 one to one onto EDPCSessionError. Unknown codes throw
	 * rather than fall back to a generic error.
	 */
	private EDPCSessionError convertDPErrCode(int code)
	{
		switch (code)
		{
			case 0:
				return EDPCSessionError.DPC_Session_NoError;

			case -1:
				return EDPCSessionError.DPC_Session_FPGAError;

			case -2:
				return EDPCSessionError.DPC_Session_GenericError;

			case -3:
				return EDPCSessionError.DPC_Session_FPGA_DDRError;

			case -4:
				return EDPCSessionError.DPC_Session_GPIOError;

			case -5:
				return EDPCSessionError.DPC_Session_PlatformError;

			default:
				throw new HALInternalException("Unknown DP Session Error Code  <" + code + "> !");
		}
	}

	@Override
	public boolean isSessionOpened()
	{
		return this.dpApi.isSessionOpened();
	}
	
	/**
	 * Closes and logs the elapsed time. acquisitionStarted is not reset here.
	 */
	@Override
	public void closeSession()
	{
		LogSettings.Chrono ch1 = new LogSettings.Chrono();
		ch1.start();
		this.dpApi.closeSession();
		ch1.stop();
		
		LogSettings.printLn(ch1.getDeltaMsStr("Close Session"));
	}

	/**
	 * Kept on the Java side only. startAcquisition sets it and stopAcquisition clears it before
	 * their native calls, whatever those calls return, so it reflects the last request rather than
	 * the hardware state.
	 */
	private boolean acquisitionStarted = false;
	
	@Override
	public boolean isAcquisitionStarted()
	{
		return this.acquisitionStarted;
	}
	
	@Override
	public boolean startAcquisition()
	{
		this.acquisitionStarted = true;

		return this.dpApi.startAcquisition();
	}

	@Override
	public boolean triggerAcquisition()
	{
		return this.dpApi.triggerAcquisition();
	}

	@Override
	public boolean stopAcquisition()
	{
		this.acquisitionStarted = false;

		return this.dpApi.stopAcquisition();
	}

	@Override
	public int timerAcquisition()
	{
		return this.dpApi.getTimerAcquisition();
	}

	@Override
	public boolean getCoderValues(ByteBuffer coderValues)
	{
		return this.dpApi.getCoderValues(coderValues);
	}

	@Override
	public boolean setCoderValues(ByteBuffer coderValues, int offset)
	{
		return this.dpApi.setCoderValues(coderValues, offset);
	}

	@Override
	public boolean updateSettings(ByteBuffer streamConfig, int streamConfigOffset, int streamConfigSize, ByteBuffer acqConfig, int acqConfigOffset, int acqConfigSize)
	{
		// A null acqConfig counts as direct, so it passes the check and is forwarded as null.
		// streamConfig has no such allowance, and a null one fails with NullPointerException on
		// isDirect().
		boolean isDirect2 = true;
		if (acqConfig != null)
		{
			isDirect2 = acqConfig.isDirect();
		}
		
		// Either non-direct buffer aborts with an exception before the native call.
		if (streamConfig.isDirect() == false || isDirect2 == false)
		{
			throw new HALInternalException("Byte Buffer must be direct !");
		}
		
		return this.dpApi.updateSettings(streamConfig, streamConfigOffset, streamConfigSize, acqConfig, acqConfigOffset, acqConfigSize);

	}
	
	@Override
	public boolean beginStream(ByteBuffer marrayPairs)
	{
		return this.dpApi.beginStream(marrayPairs);
	}

	@Override
	public boolean endStream()
	{
		return this.dpApi.endStream();
	}

	@Override
	public int updateStream(int timeoutMs)
	{
		return this.dpApi.updateStream(timeoutMs);
	}

	@Override
	public int checkStream()
	{
		return this.dpApi.checkStream();
	}

	/**
	 * This method and the two after it read fwGroup.getIndex() directly, so a null group raises
	 * NullPointerException. There is no keep-current case as in openSession.
	 */
	@Override
	public int getFlashTimestamp(FwGroup fwGroup, int slot)
	{
		return this.dpApi.getFlashTimestamp(fwGroup.getIndex(), slot);
	}

	@Override
	public int getFlashVersion(FwGroup fwGroup, int slot)
	{
		return this.dpApi.getFlashVersion(fwGroup.getIndex(), slot);
	}

	@Override
	public int getSlotCountMax(FwGroup fwGroup)
	{
		return this.dpApi.getFlashSlotCountMax(fwGroup.getIndex());
	}

	@Override
	public boolean resetCoder(int coderId)
	{
		return this.dpApi.resetCoder(coderId);
	}

	@Override
	public boolean isAcquisitionPaused()
	{
		return this.dpApi.isAcquisitionPaused();
	}

	@Override
	public boolean setAcquisitionPause(boolean pause)
	{
		return this.dpApi.setAcquisitionPause(pause);
	}

	@Override
	public boolean setAcquisitionPauseResumeFromCoderEnable(boolean enable)
	{
		return this.dpApi.setAcquisitionPauseResumeFromCoderEnable(enable);
	}

	@Override
	public boolean startStopCoder(boolean enable)
	{
		return this.dpApi.startStopCoder(enable);
	}

	@Override
	public boolean startStopTimer(boolean enable)
	{
		return this.dpApi.startStopTimer(enable);
	}

	/**
	 * Returns false without reading or filling values and without calling the native layer.
	 */
	@Override
	public boolean monitorStream(FloatBuffer values)
	{
		return false;
	}

	@Override
	public boolean incrementCoderValue(int coderId, int increment)
	{
		return this.dpApi.incrementCoderValue(coderId, increment);
	}

	@Override
	public boolean decrementCoderValue(int coderId, int decrement)
	{
		return this.dpApi.decrementCoderValue(coderId, decrement);
	}

	@Override
	public int getIOGroupCount()
	{
		return this.dpApi.getIOGroupCount();
	}

	@Override
	public String getIOGroupName(int groupIndex)
	{
		return this.dpApi.getIOGroupName(groupIndex);
	}

	@Override
	public int getIOGroupInputCount(int groupIndex)
	{
		return this.dpApi.getIOGroupInputCount(groupIndex);
	}

	@Override
	public int getIOGroupOutputCount(int groupIndex)
	{
		return this.dpApi.getIOGroupOutputCount(groupIndex);
	}

	@Override
	public String getIOGroupInputName(int groupIndex, int inputIndex)
	{
		return this.dpApi.getIOGroupInputName(groupIndex, inputIndex);
	}

	@Override
	public String getIOGroupOutputName(int groupIndex, int outputIndex)
	{
		return this.dpApi.getIOGroupOutputName(groupIndex, outputIndex);
	}

	@Override
	public void setIOGroupOutput(int groupIndex, int outputIndex, boolean value)
	{
		this.dpApi.setIOGroupOutput(groupIndex, outputIndex, value);
	}

	@Override
	public boolean getIOGroupInput(int groupIndex, int inputIndex)
	{
		return this.dpApi.getIOGroupInput(groupIndex, inputIndex);
	}

	@Override
	public void setIOGroupOutputs(int groupIndex, ByteBuffer outputs, int bufferSize)
	{
		this.dpApi.setIOGroupOutputs(groupIndex, outputs, bufferSize);
	}

	@Override
	public void getIOGroupInputs(int groupIndex, ByteBuffer inputs)
	{
		this.dpApi.getIOGroupInputs(groupIndex, inputs);
	}

	@Override
	public boolean enableIODebugSignals(boolean enable)
	{
		return this.dpApi.enableIODebugSignals(enable);
	}
	
	/*
	 * SystemInfo methods
	 */

	private static int toInt(SystemInfoId systemInfoId)
	{
		// Translates the three supported ids to native indices 2, 3 and 4. Any other id throws, so
		// the four system-info methods below fail before reaching native code.
		switch (systemInfoId)
		{
			case CalibrationGainConv0:
				return 2;

			case CalibrationGainConv1:
				return 3;

			case CalibrationGainPA:
				return 4;

			default:
				throw new HALInternalException("Invalid System Info Id <" + systemInfoId + ">!");
		}
	}


	/**
	 * Each returns the native success flag. Results come back through the output arrays or the
	 * caller's buffer, which AEepromBlock allocates as direct and in native byte order.
	 */
	@Override
	public boolean isSystemInfoAvailable(SystemInfoId systemInfoId, boolean[] outIsAvailable)
	{
		return this.dpApi.isSystemInfoAvailable(toInt(systemInfoId), outIsAvailable);
	}

	@Override
	public boolean getSystemInfoSizeMax(SystemInfoId systemInfoId, int[] outSize)
	{
		return this.dpApi.getSystemInfoSizeMax(toInt(systemInfoId), outSize);
	}

	@Override
	public boolean readSystemInfo(SystemInfoId systemInfoId, ByteBuffer byteBufferdata)
	{
		return this.dpApi.readSystemInfo(toInt(systemInfoId), byteBufferdata);
	}

	@Override
	public boolean writeSystemInfo(SystemInfoId systemInfoId, ByteBuffer byteBufferData)
	{
		return this.dpApi.writeSystemInfo(toInt(systemInfoId), byteBufferData);
	}

	@Override
	public ByteBuffer computeFir(boolean odd, double fstop, double fpass1, double fpass2, double[] weight)
	{
		return this.dpApi.computeFir(odd, fstop, fpass1, fpass2, weight);
	}

	@Override
	public ByteBuffer convertFir(ByteBuffer dataIn, int[] byteBufferSize, int decimationRate)
	{
		return this.dpApi.convertFir(dataIn, byteBufferSize, decimationRate);
	}

	@Override
	public void deleteByteBuffer(ByteBuffer buffer)
	{
		this.dpApi.deleteByteBuffer(buffer);
	}
	
	@Override
	public int getFrameSizeMax(int flowId, int streamId)
	{
		return this.dpApi.getFrameSizeMax(flowId, streamId);
	}
}
