/*
 * Gives, for an ATFM shot, the characteristics and shot offset of each of its two images. The slot
 * offset of an image is the shot offset plus its image address.
 */
package fr.m2m.hal.access.frame.dataSlot;

import fr.m2m.hal.access.frame.swSlot.IImageCharacteristics;

/**
 * An ATFM shot of the data slot: a profile image, whose horizontal echo block is the profile
 * curve, then a specimen image. Image addresses are offsets from the shot start.
 */
public interface IAtfmShotCharacteristics extends IShotCharacteristics {

    IImageCharacteristics getProfileImageCharacteristics();

    int getProfileImageAddress();

    IImageCharacteristics getSpecimenImageCharacteristics();

    int getSpecimenImageAddress();
}
