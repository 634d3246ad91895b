package fr.m2m.hal.platform.portable.mantis.fw.standard.settings.overwritter;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.settings.data.implementations.overwritter.AFullSettingsDataGenericOverwritter;
import fr.m2m.hal.settings.data.interfaces.ISalvo;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Overwritter of the {@link IFullSettingsDataGeneric} for the {@link MantisFwStandard} firmware.
 * 
 */
public class MantisFwStandardDataGenericOverwritter extends AFullSettingsDataGenericOverwritter
{
	/** List of the overwritters of the salvoes (since 'salvo group' is not supported). */
	private final List<ISalvoBase> salvoesOverwritter = new ArrayList<>();

	/**
	 * Create an overwritter of a {@link IFullSettingsDataGeneric} for the firmware {@link MantisFwStandard}.
	 * 
	 * @param data The original {@link IFullSettingsDataGeneric} to overwrite.
	 */
	public MantisFwStandardDataGenericOverwritter(final IFullSettingsDataGeneric data)
	{
		// The loop reads the salvoes of the original data. Any salvo that is not an ISalvo aborts
		// construction with HALSettingsGeneratorDataInvalidException. Phased Array salvoes are
		// kept as they are, and list order is preserved.
		super(data);

		// Check salvoes
		for(final ISalvoBase salvoBase : data.getSalvoes())
		{
			// Since 'group salvo' is not supported, we overwrite all 'salvo' data.
			if(salvoBase instanceof ISalvo)
			{
				// We do not overwrite Phased Array salvo !
				if(!salvoBase.getTransducerEmission().isPhasedArray())
					this.salvoesOverwritter.add(new MantisFwStandardSalvoOverwritter((ISalvo)salvoBase));
				else
					this.salvoesOverwritter.add(salvoBase);
			}
			else
				throw new HALSettingsGeneratorDataInvalidException("Only ISalvo are supported !");
		}
	}


	/** @see fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric#getSalvoes() */
	@Override
	public List<ISalvoBase> getSalvoes()
	{
		// The returned view is read-only, so callers cannot add or remove salvoes. It has exactly
		// one entry per original salvo.
		return Collections.unmodifiableList(this.salvoesOverwritter);
	}
}
