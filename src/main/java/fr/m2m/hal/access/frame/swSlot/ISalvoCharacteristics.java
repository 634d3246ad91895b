/*
 * Describes one salvo's size, id, gain-data presence and shot type, with accessors for its TFM or
 * gate view.
 */
package fr.m2m.hal.access.frame.swSlot;

import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;

public interface ISalvoCharacteristics {

	int getSalvoSize();
	
	Integer getSalvoId();
	
	boolean hasGainData();
	
	IShotCharacteristics.EnumShotType getShotType();
	
	ITfmSalvoCharacteristics getTfmSalvoCharacteristics();
	
	IGateSalvoCharacteristics getGateSalvoCharacteristics();
}
