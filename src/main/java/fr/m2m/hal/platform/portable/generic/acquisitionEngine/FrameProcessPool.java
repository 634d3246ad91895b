/*
 * Runs a fixed number of FrameProcessorThread workers, each created from the same pools,
 * performance data and platform properties, and fans every control call out to them. Settings
 * updates, firmware category, start, stop, context clearing and export all apply to each thread in
 * index order.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import fr.m2m.hal.IGeneralPlatformProperties;
import fr.m2m.hal.PerformanceData;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt.IFrameGeneratorPool;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt.IFramePool;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

public class FrameProcessPool {

	/**
	 * Read once from the FrameProcess.ThreadCount system property, default 3; a non-numeric value
	 * fails class initialisation.
	 */
	public static final int FRAME_PROCESS_THREAD_COUNT = Integer.parseInt(System.getProperty("FrameProcess.ThreadCount", "3"));
	private final FrameProcessorThread [] threads = new FrameProcessorThread[FRAME_PROCESS_THREAD_COUNT];

	public FrameProcessPool(IFrameGeneratorPool frameGeneratorPool, IFramePool framePool, IFramePool outputFramePool, PerformanceData performanceData, IGeneralPlatformProperties platformProperties) {
		for (int threadIdx = 0; threadIdx < threads.length; threadIdx++) {
			threads[threadIdx] = FrameProcessorThread.createInstance(frameGeneratorPool, framePool, outputFramePool, performanceData, platformProperties);
		}
	}
	
	public void updatePostProcessing (IFullSettingsDataGeneric settings, short settingsMajorId, short settingsMinorId, IFirmwareGenericSupport fw) {
		for (int i = 0; i < threads.length; i++) {
			threads[i].updatePostProcessing(settings, settingsMajorId, settingsMinorId, fw);
		}
	}
	
	public void start() {
		for (int i = 0; i < threads.length; i++) {
			threads[i].start();
		}
	}
	
	public void stop() {
		for (int i = 0; i < threads.length; i++) {
			threads[i].stop();
		}
	}
	
	public void clearContextSettings() {
		for (int i = 0; i < threads.length; i++) {
			threads[i].clearContextSettings();
		}
	}
	
	/**
	 * Reports the first thread's state only, so the pool needs at least one thread.
	 */
	public boolean isStarted() {
		return threads[0].isStarted();
	}
	
	/**
	 * Dump all buffers & settings ; dump files are based on basePath name.
	 * @return	true if every thread context has been exported
	 */
	public boolean exportContext(String basePath, String threadNameChain) {
		boolean result = true;
		for (int i = 0; i < threads.length; i++) {
			// Each thread gets its own suffix, e.g. "run" becomes "run_Th0", "run_Th1"; the call
			// sits before "&& result" so every thread exports even after a failure.
			result = threads[i].exportContext(basePath, threadNameChain + "_Th" + i) && result;
		}
		return result;
	}

	public void setFirmwareCategory(EnumFirmwareCategory category) {
		for (int i = 0; i < threads.length; i++) {
			threads[i].setFirmwareCategory(category);
		}		
	}
}
