package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;

/**
 * Class for frame size of the GENERIC_FW_ATFM FW.
 * <ul>
 * <li>getFrameHeaderSize: return the size of the header frame of the GENERIC_FW_ATFM FW.</li>
 * <li>getShotBlockSize:   return the size of the shot block in a frame according to a settings for the GENERIC_FW_ATFM FW.</li>
 * <li>getSwBlockSize:     return 0 in this version of the GENERIC_FW_ATFM FW.</li>
 * <li>getFMCBlockSize:    return 0 in this version of the GENERIC_FW_ATFM FW.</li>
 * </ul>
 */
public class GekkoGenericFwATFMFrameSizeV12 extends AGekkoGenericFwATFMFrameSize
{
	private final IPlatformTools m_tools;
	private final int FRAME_HEADER_SIZE;
	
	/**
	 * Creation of a GekkoGenericFwATFMFrameSizeV12.
	 * @param platformTools the access to FPGA/files
	 */
	public GekkoGenericFwATFMFrameSizeV12(IPlatformTools platformTools)
	{
		m_tools = platformTools;
		// The header size for frame version 12 is fixed when the object is built.
		FRAME_HEADER_SIZE = FrameCharacterizer.getHeaderSize(12);
	}

	/**
	 * Get the header size of the GENERIC_FW_ATFM frame.
	 * @return the header size of the GENERIC_FW_ATFM frame.
	 */
	@Override
	public int getFrameHeaderSize()
	{
		return FRAME_HEADER_SIZE;
	}

	/**
	 * Get the FMC block size of the GENERIC_FW_ATFM frame.
	 * @return 0 for GENERIC_FW_ATFM
	 */
	@Override
	public int getFMCBlockSize(IFullSettingsData fullSettings)
	{
		// FMC and SW blocks are always 0 in this frame layout, whatever the settings.
		return 0; 
	}

	/**
	 * Get the SW block size of the GENERIC_FW_ATFM frame.
	 * @return 0 for GENERIC_FW_ATFM
	 */
	@Override
	public int getSwBlockSize(IFullSettingsData fullSettings)
	{
		return 0; 
	}
	
	/**
	 * Get the block size of a shot in the GENERIC_FW_ATFM frame.
	 * @param fullSettings the full MDC settings (cannot be null)
	 * @return the block size of a shot in the GENERIC_FW_ATFM frame.
	 */
	@Override
	public int getShotBlockSize(IFullSettingsData fullSettings)
	{
		// Uses the getter rather than the field, so a subclass override of the header size also
		// changes the shot block size.
		int frameHeaderSize = getFrameHeaderSize();

		// The settings must be IFullSettingsDataATFM, and they are recomputed in full on every
		// call.
		SettingsComputerATFM.SettingsATFMInformation settings = SettingsComputerATFM.preComputeSettings(frameHeaderSize, (IFullSettingsDataATFM) fullSettings);
		return settings.shotBlockSize;
	}

}
