/*
 * Holds a salvo id and its ISalvo settings, both fixed at construction.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import fr.m2m.hal.settings.data.interfaces.ISalvo;

public class SalvoContext implements ISalvoContext
{
	private final int salvoId;
	private final ISalvo salvo;

	public SalvoContext(int salvoId, ISalvo salvo)
	{
		this.salvoId = salvoId;
		this.salvo = salvo;
	}

}
