package fr.m2m.hal.settings.data.interfaces.partial;

/** Root of the partial settings: a change applied over the current full settings. */
public interface IPartialSettingsGeneratorData {
}
