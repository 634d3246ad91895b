/*
 * Picks and builds the portable platform implementation that matches either the requested platform
 * or the one detected from hardware, and does the same for the ultrasound mux. Emulator variants
 * get the emulator capture file and a true emulation flag, while real hardware variants get the
 * normal capture file and false. Every platform built by one builder shares the single HCMSystem
 * that the builder creates on first use. A separate path returns generic frame services for review
 * without building any hardware platform.
 */
package fr.m2m.hal;

import fr.hcm.client.HCMSystem;
import fr.hcm.client.IHCMSystem;
import fr.m2m.hal.identification.HwIdentification;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformUiHelper;
import fr.m2m.hal.platform.portable.gekko.PlatformGekko;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGenericFrameServices;
import fr.m2m.hal.platform.portable.iguana.PlatformIguana;
import fr.m2m.hal.platform.portable.lowlevel.DataProviderAPINative;
import fr.m2m.hal.platform.portable.mantis.PlatformMantis;
import fr.m2m.hal.platform.portable.salamander.PlatformSalamander;

import java.io.File;
import java.util.Optional;

public class CaptureHALPlatformPortableBuilder implements IPlatformBuilder {
	
	static
	{
		// Runs once when the class is initialised, so the native data provider singleton exists
		// before any builder instance or platform is created.
		DataProviderAPINative.getInstance();
	}
	
	public CaptureHALPlatformPortableBuilder() {
	}
	
	public IPlatform createPlatform(File registryFile, File captureFile, File captureEmulatorFile, EnumPlatform platform, EnumMuxUS a_muxUS, Optional<IPlatformUiHelper> platformUiHelper) {
		IPlatform l_platform = null;
		
		// AUTO defers to hardware identification, and MUX_AUTO does the same for the mux; explicit
		// values pass through unchanged.
		EnumPlatform    l_hwPlatform = (platform == EnumPlatform.AUTO)      ? HwIdentification.get().getPlatform()       : platform;
		EnumMuxUS       l_muxUS     = (a_muxUS == EnumMuxUS.MUX_AUTO)       ? HwIdentification.get().getMuxUS()          : a_muxUS;
		
		// A resolved platform with no case below leaves l_platform null, and null is what the
		// caller receives.
		switch(l_hwPlatform) {
			case GEKKO:
				l_platform = new PlatformGekko(registryFile, captureFile, l_muxUS, false, getHCMSystem());
				break;
			case GEKKO_EMU:
				l_platform = new PlatformGekko(registryFile, captureEmulatorFile, l_muxUS, true, getHCMSystem());
				break;
			case MANTIS:
				l_platform = new PlatformMantis(registryFile, captureFile, l_muxUS, false, getHCMSystem());
				break;
			   case MANTIS_EMU:
				   l_platform = new PlatformMantis(registryFile, captureEmulatorFile, l_muxUS, true, getHCMSystem());
				   break;
			case SALAMANDER:
				l_platform = new PlatformSalamander(registryFile, captureFile, l_muxUS, false, getHCMSystem());
			   break;
			case SALAMANDER_EMU:
				l_platform = new PlatformSalamander(registryFile, captureEmulatorFile,l_muxUS, true, getHCMSystem());
				break;
			case IGUANA:
				l_platform = new PlatformIguana(registryFile, captureFile, l_muxUS, false, getHCMSystem());
			   break;
			case IGUANA_EMU:
				l_platform = new PlatformIguana(registryFile, captureEmulatorFile,l_muxUS, true, getHCMSystem());
				break;
		}
		return l_platform;
	}
	
	/**
	 * Every listed platform, emulator or not, maps to the same generic frame services object; any
	 * other value returns null.
	 */
	public IPlatformFrameServices createPlatformForReviewOnly(EnumPlatform a_platform) {
		IPlatformFrameServices l_platformFrame = null;
		
		switch(a_platform) {
			   case GEKKO:
			   case GEKKO_EMU:
			   case MANTIS:
			   case MANTIS_EMU:
			   case SALAMANDER:
			   case SALAMANDER_EMU:
			   case IGUANA:
			   case IGUANA_EMU:
				   l_platformFrame = new PlatformGekkoGenericFrameServices();
				   break;
		}
		return l_platformFrame;
	}
	
	/**
	 * Shared by all platforms this builder creates; each builder instance holds its own.
	 */
	private HCMSystem hcmSystem = null;
	
	private IHCMSystem getHCMSystem() {
		if (hcmSystem == null)
			hcmSystem = new HCMSystem();
		
		return hcmSystem;
	}
}
