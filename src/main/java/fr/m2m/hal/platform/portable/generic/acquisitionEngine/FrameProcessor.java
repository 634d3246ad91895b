/*
 * Turns raw firmware frames into post-processed frames for one processing instance, picking the
 * ContextSettings that matches the settings ids carried in each frame. updatePostProcessing builds
 * contexts ahead of time: the first becomes current and later ones are queued until a frame with
 * their ids arrives, at which point stale contexts are disposed. processFrame_internal
 * characterizes the frame, selects the context, takes an output buffer from the generator pool and
 * lets the context fill it, or returns the raw frame unchanged when no post-processing applies;
 * processFrame adds throughput reporting once at least two seconds have passed. The firmware
 * category must be set before updatePostProcessing, since contexts are built from it and a null
 * category yields no salvo contexts.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import fr.cea.impact.core.LogSettings;
import fr.cea.impact.core.utils.io.ByteBufferTools;
import fr.m2m.hal.IGeneralPlatformProperties;
import fr.m2m.hal.PerformanceData;
import fr.m2m.hal.access.CaptureFrameInfo;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.hal.access.frame.IFrameCharacteristics;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt.IFrameGeneratorPool;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public class FrameProcessor {
	/**
	 * JVM property {@code KeepFwDataSlot} controls validation debug mode. 
	 */
	public static boolean KEEP_FW_DATA_SLOT = Boolean.parseBoolean(System.getProperty("KeepFwDataSlot", "false"));
	

	/**
	 * -1 until the first frame; a change of version drops the cached frameInfo.
	 */
	private int fwFrameVersion;
	/**
	 * Cached frame layout, rebuilt lazily whenever the frame version or the current context
	 * changes.
	 */
	private IFrameInfo frameInfo;
	
	private final IFrameGeneratorPool frameAvailable;
	private ContextSettings contextSettingsCurrent = null;
	/**
	 * Contexts prepared for settings not yet seen in frames, in the order updatePostProcessing
	 * queued them.
	 */
	private final List<ContextSettings> contextSettingsNext = new LinkedList<>();
	
	private final PerformanceData performanceData;
	private final int instanceId;
	
	private final IGeneralPlatformProperties platformProperties;
	private EnumFirmwareCategory category;

	
	public FrameProcessor(IFrameGeneratorPool acquisitionService, PerformanceData performanceData, IGeneralPlatformProperties platformProperties) {
		this(acquisitionService, performanceData, platformProperties, 0);
	}
	
	public FrameProcessor(IFrameGeneratorPool frameAvailable, PerformanceData performanceData, IGeneralPlatformProperties platformProperties, int instanceId) {
		this.frameAvailable = frameAvailable;
		this.fwFrameVersion = -1;
		this.performanceData = performanceData;
		this.instanceId = instanceId;
		this.platformProperties = platformProperties;
		this.category = null;
	}
	
	/**
	 * Dump all buffers & settings ; dump files are based on basePath name.
	 * @param basePath
	 *      Mainly the ThreadNameChain 
	 */
	public boolean exportContext(String basePath, String threadNameChain) {
		// Returns false when no context is current.
		if (contextSettingsCurrent != null) {
			return contextSettingsCurrent.exportContext(basePath, threadNameChain);
		}
		return false;
	}
	
	/**
	 * Disposes the current and every queued context, and drops the cached layout so the next frame
	 * rebuilds it.
	 */
	public void clearContextSettings() {
		if (contextSettingsCurrent != null) {
			contextSettingsCurrent.dispose();
			contextSettingsCurrent = null;
		}
		for (ContextSettings contextSettings : contextSettingsNext) {
			contextSettings.dispose();
		}
		contextSettingsNext.clear();
		frameInfo = null;
	}
	
	public IFrameInfo createFrameInfo (ByteBuffer rawFrame) {
		// mark and reset restore the buffer position after characterizing, so the caller reads the
		// frame from where it was.
		rawFrame.mark();
		final IFrameCharacteristics characteristics = FrameCharacterizer.characterizeFrame(rawFrame, this.fwFrameVersion);
		final IFrameInfo result = new CaptureFrameInfo(characteristics, platformProperties);
		rawFrame.reset();
		return result;
	}
	
	
	private long totalFrameCount = 0;
	private long tLastPrint = 0;
	public ByteBuffer processFrame(ByteBuffer rawFrame)
			throws HALOutOfMemoryException, InterruptedException {
		// tLastPrint == 0 means no frame has been timed yet
		ByteBuffer processedFrame = null;

		// Starts the reporting window on the first frame.
		if (tLastPrint == 0) {
			tLastPrint = System.nanoTime();
		}
		processedFrame = processFrame_internal(rawFrame);
		totalFrameCount++;
		// 2_000 * 1_000_000 ns is 2 seconds; the window's frame count and the last frame's size
		// are then reported and the counters restarted.
		final long deltaTNeedPrintStreamInfo_ns = 2_000 * 1_000_000;
		long tCurrent = System.nanoTime();
		if (tCurrent - tLastPrint >= deltaTNeedPrintStreamInfo_ns) {
			long bytesSize = processedFrame.limit();
			performanceData.updateSwStream(instanceId, totalFrameCount, bytesSize, tCurrent - tLastPrint);
			tLastPrint = System.nanoTime();
			totalFrameCount = 0;
		}
		
		return processedFrame;
	}

	public ByteBuffer processFrame_internal(ByteBuffer rawFrame) throws HALOutOfMemoryException{
		try {
			ContextSettings contextSettings;
			final IFrameCharacteristics characteristics = FrameCharacterizer.characterizeFrame(rawFrame);
			short settingsMajorId = (short) characteristics.getSettingsMajorId();
			short settingsMinorId = (short) characteristics.getSettingsMinorId();
			
			if (this.fwFrameVersion != characteristics.getFrameVersion()) {
				this.frameInfo = null;
				this.fwFrameVersion = characteristics.getFrameVersion();
			}
			
			{
	
				contextSettings = this.getCurrentContextSettings(settingsMajorId, settingsMinorId);
				if (contextSettings == null) {
					// No matching context, or one with no salvo contexts, leaves the frame
					// untouched.
					return rawFrame;
				}
			}
			 
			if (this.frameInfo == null) {
				frameInfo = createFrameInfo(rawFrame);
			}
			ByteBuffer dataFrame = this.getNewFrame();
			// The output buffer is taken from the generator pool through getNewFrame;
			// setFrameAsAvailable hands buffers back to that same pool.
			contextSettings.processAll(rawFrame, this.frameInfo, dataFrame);
			return dataFrame;
		} catch (Throwable th) {
			// On any failure the raw frame is rewound and written to frameFW.bin under the
			// GEK_APP_HOME log directory, then the error is rethrown unchanged.
			rawFrame.rewind();
			File filename = new File(System.getenv("GEK_APP_HOME") + "/log/runtime", "frameFW.bin");
			ByteBufferTools.writeToFile(filename, rawFrame, false); 
			LogSettings.printLn("Write bad frame <" + filename.getAbsolutePath() + ">");
			throw th;
		}
	}

	public ByteBuffer getNewFrame() throws HALOutOfMemoryException {
		return frameAvailable.getNewFrame();
	}
	
	public void setFrameAsAvailable(ByteBuffer buffer) {
		frameAvailable.setFrameAsAvailable(buffer);
	}
	
	public void updatePostProcessing (IFullSettingsDataGeneric settingsGeneric, short settingsMajorId, short settingsMinorId, IFirmwareGenericSupport fw) {
		// Nothing is built when the ids match the current context. The first context becomes
		// current at once; later ones wait in the queue, so calling twice with the same new ids
		// queues two contexts.
		if (contextSettingsCurrent == null || 
				(contextSettingsCurrent.getSettingsMajorId() != settingsMajorId || contextSettingsCurrent.getSettingsMinorId() != settingsMinorId)) {
			final ContextSettings contextSettings = new ContextSettings(settingsMajorId, settingsMinorId, settingsGeneric, fw, this.category);
			
			if (contextSettingsCurrent == null) {
				contextSettingsCurrent = contextSettings;
			} else {
				contextSettingsNext.add(contextSettings);
			}
		}
	}
	
	private ContextSettings getCurrentContextSettings(int settingsMajorId, int settingsMinorId) {
		// When the frame's ids differ from the current context, the current one is disposed and
		// queued contexts are taken in order, each non-matching one disposed, until a match.
		// Example: queue (1,2),(1,3) and a frame with (1,3) disposes (1,2) and makes (1,3)
		// current; with no match the queue ends empty and null is returned.
		if (contextSettingsCurrent == null || (contextSettingsCurrent.getSettingsMajorId() != settingsMajorId || contextSettingsCurrent.getSettingsMinorId() != settingsMinorId)) {
			// The layout depends on the settings, so it is rebuilt for the new context.
			frameInfo = null;
			if (contextSettingsCurrent != null) {
				contextSettingsCurrent.dispose();
				contextSettingsCurrent = null;
			}
			while (contextSettingsNext.size() > 0) {
				ContextSettings contextSettings = contextSettingsNext.remove(0);
				if ((contextSettings.getSettingsMajorId() == settingsMajorId) && (contextSettings.getSettingsMinorId() == settingsMinorId)) {
					contextSettingsCurrent = contextSettings;
					break;
				}
				contextSettings.dispose();
			}
		}
		// A context built for a non-TFM category has no salvo contexts and is treated as no
		// context.
		if (contextSettingsCurrent == null || !contextSettingsCurrent.needPostProcess()) {
			return null;
		}
		return contextSettingsCurrent;
	}

	public int getFwFrameVersion() {
		return this.fwFrameVersion;
	}

	public void setFirmwareCategory(EnumFirmwareCategory category) {
		this.category = category;
	}
}
