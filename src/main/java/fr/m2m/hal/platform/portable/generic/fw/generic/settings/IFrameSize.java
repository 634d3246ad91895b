/*
 * Describes one data frame's layout: header size, block sizes, footer address and size, and total
 * frame size. Each value except the header size is computed from settings data.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

public interface IFrameSize
{
	int getFrameHeaderSize();
	int getShotBlockSize(IFullSettingsData data);
	int getFMCBlockSize(IFullSettingsData data);
	int getSwBlockSize(IFullSettingsData data);
	int getAutotestBlockSize(IFullSettingsData data);
	int getFrameFooterAddress(IFullSettingsData data);
	int getFrameFooterSize(IFullSettingsData data);
	int getFrameSize(IFullSettingsData data);
	
}
