/*
 * Abstract frame-size base that adds one rule: the autotest block takes zero bytes, whatever the
 * settings.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings.frame;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.AGenericFrameSize;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

public abstract class AGekkoGenericFwTFMFrameSize extends AGenericFrameSize {

	@Override
	public int getAutotestBlockSize(final IFullSettingsData settings){
		// The settings argument is not read, so GekkoGenericFwTFMFrameSizeV12 and V13 inherit a
		// zero-byte autotest block.
		return 0;
	}
}
