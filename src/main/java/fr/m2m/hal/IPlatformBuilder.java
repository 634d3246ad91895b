package fr.m2m.hal;

import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformUiHelper;

import java.io.File;
import java.util.Optional;

/**
 * Where the calling program starts: builds a platform on a device, or the frame services alone to
 * review recorded data.
 */
public interface IPlatformBuilder {

	/**
	 * registryFile: the HAL configuration root; captureFile, captureEmulatorFile: the working
	 * folders of a real and of an emulated device. AUTO and MUX_AUTO come from the hardware
	 * identification. Null for a platform without a family.
	 */
	IPlatform createPlatform(File registryFile, File captureFile, File captureEmulatorFile, EnumPlatform platform,
			EnumMuxUS muxUS, Optional<IPlatformUiHelper> platformUiHelper);

	/** Null for AUTO. */
	IPlatformFrameServices createPlatformForReviewOnly(EnumPlatform platform);
}
