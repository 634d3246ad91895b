package fr.m2m.hal.settings.data.interfaces;

/** Placeholder for a salvo that is not valid (for instance read from an invalid frame). */
public interface ISalvoInvalid extends ISalvoBase {
}
