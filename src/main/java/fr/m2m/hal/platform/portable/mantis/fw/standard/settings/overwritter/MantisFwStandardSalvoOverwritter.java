package fr.m2m.hal.platform.portable.mantis.fw.standard.settings.overwritter;

import fr.m2m.hal.settings.data.implementations.overwritter.ASalvoOverwritter;
import fr.m2m.hal.settings.data.interfaces.ISalvo;
import fr.m2m.hal.settings.data.interfaces.ITransducerReception;

/**
 * Overwritter of the {@link ISalvo} for the {@link MantisFwStandard} firmware.
 * 
 */
public class MantisFwStandardSalvoOverwritter extends ASalvoOverwritter
{
	/** Overwritter of the reception channels. */
	private final ITransducerReception transducerReceptionOverwritter;


	/**
	 * Create an overwritter of a {@link ISalvo} for the firmware {@link MantisFwStandard}.
	 * 
	 * @param salvo The original {@link ISalvo} to overwrite.
	 */
	public MantisFwStandardSalvoOverwritter(final ISalvo salvo)
	{
		super(salvo);

		// The wrapper is built once per salvo, so getTransducerReception() always returns the same
		// instance. Its channel mapping gives 0 for every channel.
		this.transducerReceptionOverwritter = new MantisFwStandardTransducerReceptionOverwriter(salvo.getTransducerReception());
	}


	/** @see fr.m2m.hal.settings.data.interfaces.ISalvo#getTransducerReception() */
	@Override
	public ITransducerReception getTransducerReception()
	{
		return this.transducerReceptionOverwritter;
	}
}
