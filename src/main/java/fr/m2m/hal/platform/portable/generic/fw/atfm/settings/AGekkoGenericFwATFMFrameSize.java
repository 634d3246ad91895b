package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.AGenericFrameSize;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

/**
 * Class for frame size of the GF_FW_ATFM FW.
 * <p><ul>
 * <li>getFrameHeaderSize: return the size of the header frame of the GF_FW_ATFM FW.</li>
 * <li>getShotBlockSize:   return the size of the shot block in a frame according to a settings for the GF_FW_ATFM FW.</li>
 * <li>getAutotestBlockSize: return the size of the autotest block in a frame for the GEKKO_GENERIC_FW_ATFM FW.</li>
 * <li>getSwBlockSize:      return the size of the sw block in a frame for the GF_FW_ATFM FW.</li>
 * <li>getFMCBlockSize:     return the size of the FMC block in a frame for the GF_FW_ATFM FW.</li>
 * </ul></p>
 */
public abstract class AGekkoGenericFwATFMFrameSize extends AGenericFrameSize {

	/**
	 * This firmware has no autotest block. The settings argument is never read, so the size is 0
	 * for any input, including null.
	 */
	@Override
	public int getAutotestBlockSize(IFullSettingsData fullSettings) {
		return 0;
	}

}
