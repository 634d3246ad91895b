/*
 * Gives read, write and clear access to one block, each reporting success. hasBeenRead tells
 * whether read has already run.
 */
package fr.m2m.hal.platform.portable.generic.calibration.eeprom;

/**
 * A calibration table stored in one block of the device's system-info EEPROM.
 */
public interface IEepromData
{

	/** @return true when the block holds a valid table, then given by getData */
	boolean read();

	boolean hasBeenRead();

	short[] getData();

	/** @return true when the block was written */
	boolean write(short[] data);

	/** @return true when the block was erased */
	boolean clear();
}
