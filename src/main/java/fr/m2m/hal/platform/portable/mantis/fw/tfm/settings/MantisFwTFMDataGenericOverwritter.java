package fr.m2m.hal.platform.portable.mantis.fw.tfm.settings;

import fr.m2m.hal.platform.portable.mantis.fw.standard.settings.overwritter.MantisFwStandardSalvoOverwritter;
import fr.m2m.hal.settings.data.implementations.overwritter.AFullSettingsDataGenericOverwritter;
import fr.m2m.hal.settings.data.interfaces.ISalvo;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data overwritter for the {@link MantisFwTFMSettingsGenerator}.
 * 
 */
public class MantisFwTFMDataGenericOverwritter extends AFullSettingsDataGenericOverwritter
{
	/** List of the overwritters of the salvoes. */
	private final List<ISalvoBase> salvoesOverwritter = new ArrayList<>();

	/**
	 * Create an overwritter.
	 * 
	 * @param data The original {@link IFullSettingsDataGeneric} to overwrite.
	 */
	public MantisFwTFMDataGenericOverwritter(final IFullSettingsDataGeneric data)
	{
		super(data);

		// Check salvoes
		for(final ISalvoBase salvoesBase : data.getSalvoes())
		{
			// Unlike the standard overwritter, entries that are not ISalvo are kept unchanged
			// instead of rejected.
			if(salvoesBase instanceof ISalvo)
			{
				// We do not overwrite Phased Array salvo !
				if(!salvoesBase.getTransducerEmission().isPhasedArray())
				{
					// Conventional salvoes reuse the standard salvo overwritter, whose reception
					// maps every channel to 0.
					this.salvoesOverwritter.add(new MantisFwStandardSalvoOverwritter((ISalvo)salvoesBase));
				}
				else
				{
					this.salvoesOverwritter.add(salvoesBase);
				}
			}
			else
			{
				this.salvoesOverwritter.add(salvoesBase);
			}
		}
	}


	/** @see fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric#getSalvoes() */
	@Override
	public List<ISalvoBase> getSalvoes()
	{
		return Collections.unmodifiableList(this.salvoesOverwritter);
	}
}
