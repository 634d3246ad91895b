/*
 * Builds acquisition information for autotest settings around one frame-size calculator that is
 * created with the generator. getAcquisitionInformation wraps the settings it receives together
 * with that calculator, and the returned object computes its frame sizes from both on each query.
 * The same calculator is also returned as both the firmware and the software frame size.
 */
package fr.m2m.hal.platform.portable.iguana.fw.autotest.settings;

import fr.m2m.hal.IAcquisitionInformationEx;
import fr.m2m.hal.platform.portable.generic.fw.autotest.settings.frame.IguanaFwAutotestFrameSizeV13;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IFrameSize;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataAutotest;

/**
 * The acquisition information generator.
 */
public class IguanaFwAutoTestAcquisitionInformationGenerator implements IAcquisitionInformationGenerator {

	/**
	 * Created once per generator and shared by every information object it produces and by both
	 * frame-size getters.
	 */
	private final IFrameSize frameSize = new IguanaFwAutotestFrameSizeV13();


	/**
	 * Instantiates a new acquisition information generator.
	 */
	public IguanaFwAutoTestAcquisitionInformationGenerator() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator#getAcquisitionInformation (fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData)
	 */
	@Override
	public IAcquisitionInformationEx getAcquisitionInformation(final IFullSettingsData settings) {
		// Settings that are not an autotest settings object fail here with ClassCastException.
		final IFullSettingsDataAutotest autotestSettings = (IFullSettingsDataAutotest) settings;

		// A new information object is built on each call, and nothing is cached.
		return new IguanaFwAutoTestAcquisitionInformation(this.frameSize, autotestSettings);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator#getFrameSizeFw()
	 */
	@Override
	public IFrameSize getFrameSizeFw() {
		// The firmware and software frame sizes are the same object, so they always agree.
		return this.frameSize;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator#getFrameSizeSw()
	 */
	@Override
	public IFrameSize getFrameSizeSw() {
		// Same instance as getFrameSizeFw.
		return this.frameSize;
	}
}
