package fr.m2m.hal.settings.data.interfaces;

/** Coder configuration, one entry per input. */
public interface ICoder {
    /** Configuration of an input, or null when the input is not configured. */
    ICoderInput getCoderInput(ECoderInput input);
}
