/*
 * Holds one input's pulse decoding mode and whether the input is inverted.
 */
package fr.m2m.hal.settings.data.interfaces;

/** Configuration of one coder input. */
public interface ICoderInput {
    ECoderTopDetectionMode getTopDetectionMode();

    boolean isInverted();
}
