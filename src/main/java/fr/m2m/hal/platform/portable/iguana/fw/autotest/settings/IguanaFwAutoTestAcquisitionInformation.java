package fr.m2m.hal.platform.portable.iguana.fw.autotest.settings;

import fr.m2m.hal.IAcquisitionInformationEx;
import fr.m2m.hal.ISalvoAcquisitionInformation;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IFrameSize;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataAutotest;

/**
 * The acquisition information about iguana auto test.
 */
public class IguanaFwAutoTestAcquisitionInformation implements IAcquisitionInformationEx {

	/** The frame size. */
	private final IFrameSize frameSize;

	/** The settings. */
	private final IFullSettingsDataAutotest data;

	/**
	 * Instantiates a new HAL acquisition information.
	 */
	public IguanaFwAutoTestAcquisitionInformation(final IFrameSize frameSize, final IFullSettingsDataAutotest data) {
		super();

		this.frameSize = frameSize;
		this.data = data;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.m2m.hal.IAcquisitionInformation#getFrameSize()
	 */
	@Override
	public int getFrameSize() {
		// The frame size is the software size. It equals the firmware size here because both are
		// computed from the same frameSize and data.
		return getFrameSwSize();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.m2m.hal.IAcquisitionInformation#getSalvoCount()
	 */
	@Override
	public int getSalvoCount() {
		// Zero salvos means no salvo index is valid. getSalvoAcquisitonInformation throws for
		// every index.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.m2m.hal.IAcquisitionInformation#getSalvoAcquisitonInformation(int)
	 */
	@Override
	public ISalvoAcquisitionInformation getSalvoAcquisitonInformation(final int salvoIndex) {
		throw new UnsupportedOperationException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.m2m.hal.IAcquisitionInformation#getMechanicalSpeedMax()
	 */
	public double getMechanicalSpeedMax() {
		// NaN marks speed and timing values that autotest does not define. Test them with
		// Double.isNaN, since NaN never compares equal to itself.
		return Double.NaN;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.m2m.hal.IAcquisitionInformationEx#getFrameFwSize()
	 */
	@Override
	public int getFrameFwSize() {
		// The size is recomputed from the settings on every call rather than stored, so later
		// changes to data are reflected.
		return this.frameSize.getFrameSize(this.data);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.m2m.hal.IAcquisitionInformationEx#getFrameSwSize()
	 */
	@Override
	public int getFrameSwSize() {
		return this.frameSize.getFrameSize(this.data);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.m2m.hal.IAcquisitionInformationEx#getCurrentTimerFrequency()
	 */
	public double getCurrentTimerFrequency() {
		return Double.NaN;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.m2m.hal.IAcquisitionInformationEx#getDurationAtMaxFreq()
	 */
	public double getDurationAtMaxFreq() {
		return Double.NaN;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.m2m.hal.IAcquisitionInformationEx#getCurrentDuration()
	 */
	public double getCurrentDuration() {
		return Double.NaN;
	}
}
