package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.platform.IPlatformTools;

/**
 * Class for frame size of the GF_FW_ATFM FW.
 * <ul>
 * <li>getFrameHeaderSize: return the size of the header frame of the GF_FW_ATFM FW.</li>
 * </ul>
 */
public class GekkoGenericFwATFMFrameSizeV13 extends GekkoGenericFwATFMFrameSizeV12
{

    /**
     * Creation of a GF_FW_ATFM FrameSizeV13.
     * @param platformTools the access to FPGA/files
     */
    public GekkoGenericFwATFMFrameSizeV13(IPlatformTools platformTools)
    {
        super(platformTools);
    }

    /**
     * Get the header size of the GF_FW_ATFM frame.
     * @return the header size of the GF_FW_ATFM frame.
     */
    @Override
    public int getFrameHeaderSize()
    {
        // The version 13 header size is computed on each call. Because getShotBlockSize reads it
        // through this getter, the shot block size uses version 13 too.
        return FrameCharacterizer.getHeaderSize(13);
    }
}
