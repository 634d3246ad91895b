/*
 * Answers per-input simulation queries: whether simulation is enabled, its frequency and its
 * direction inversion.
 */
package fr.m2m.hal.settings.data.interfaces;

/** Simulated coders. */
public interface ICoderSimu {
    boolean isDirectionInverted(ECoderInput input);

    double getFrequency(ECoderInput input);

    boolean isSimuEnabled(ECoderInput input);
}
