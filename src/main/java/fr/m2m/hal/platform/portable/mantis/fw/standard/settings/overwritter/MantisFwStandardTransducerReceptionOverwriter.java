package fr.m2m.hal.platform.portable.mantis.fw.standard.settings.overwritter;

import fr.m2m.hal.settings.data.implementations.overwritter.ATransducerReceptionOverwritter;
import fr.m2m.hal.settings.data.interfaces.ITransducerReception;

/**
 * Overwritter of the {@link ITransducerReception} for the {@link MantisFwStandard} firmware.
 * 
 */
public class MantisFwStandardTransducerReceptionOverwriter extends ATransducerReceptionOverwritter
{
	/**
	 * Create an overwritter of a {@link ITransducerReception} for the firmware {@link MantisFwStandard}.
	 * 
	 * @param transducerReception The original {@link ITransducerReception} to overwrite.
	 */
	public MantisFwStandardTransducerReceptionOverwriter(final ITransducerReception transducerReception)
	{
		// Only getChannelMapping is overridden here. It returns 0 for any channel, including
		// negative or out-of-range indexes.
		super(transducerReception);
	}


	/** @see fr.m2m.hal.settings.data.interfaces.hardware.ITransducerReception#getChannelMapping(int) */
	@Override
	public int getChannelMapping(final int channel)
	{
		// Every channel is mapped to channel 0.
		return 0;
	}
}
