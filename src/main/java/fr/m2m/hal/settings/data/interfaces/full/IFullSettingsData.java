package fr.m2m.hal.settings.data.interfaces.full;

/** Root of a complete settings set, as given to configure(). */
public interface IFullSettingsData {
}
