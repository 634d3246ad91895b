/*
 * Gives the characteristics of the one image of a TFM shot; its slot offset is the shot offset
 * plus getImageAddress().
 */
package fr.m2m.hal.access.frame.dataSlot;

import fr.m2m.hal.access.frame.swSlot.IImageCharacteristics;

/**
 * A TFM shot of the data slot: one image, at getImageAddress() from the shot start.
 */
public interface ITfmShotCharacteristics extends IShotCharacteristics {

    IImageCharacteristics getImageCharacteristics();

    int getImageAddress();
}
