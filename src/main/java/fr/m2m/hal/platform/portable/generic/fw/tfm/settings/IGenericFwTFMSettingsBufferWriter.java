/*
 * Combines the generic settings writer, the TFM chunk setter and the TFM gain setter into one
 * writer interface that adds no methods of its own.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IGekkoGenericFwGenericSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGainTFMSetter;

public interface IGenericFwTFMSettingsBufferWriter extends IGekkoGenericFwGenericSettingsBufferWriter, IChunkGainTFMSetter, IChunkTFMSetter {

}
