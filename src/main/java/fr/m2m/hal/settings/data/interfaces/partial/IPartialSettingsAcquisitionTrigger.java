/*
 * Partial change that replaces the trigger and the coder together; unlike most partial settings,
 * it carries no salvo index.
 */
package fr.m2m.hal.settings.data.interfaces.partial;

import fr.m2m.hal.settings.data.interfaces.ICoder;
import fr.m2m.hal.settings.data.interfaces.ITrigger;

/** New trigger and coder. */
public interface IPartialSettingsAcquisitionTrigger extends IPartialSettingsGeneratorData {
    ITrigger getTrigger();

    ICoder getCoder();
}
