/*
 * Writes TFM-with-mux settings into the buffer for this platform on top of the generic writer. The
 * a1, b1 and ab1 pixel-quantity setters reject every call, while the c and d area setters forward
 * straight to the parent's chunkTFMSetter. Setting a reception channel active also sets the mux
 * channel with the same TFM index, channel and flag, so reception and mux stay in step.
 */
package fr.m2m.hal.platform.portable.iguana.fw.tfm.settings;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GenericFwTFMWithMuxSettingsBufferWriter;

public class IguanaFwTFMWithMuxSettingsBufferWriter extends GenericFwTFMWithMuxSettingsBufferWriter {

    public IguanaFwTFMWithMuxSettingsBufferWriter(IBufferMapperSupport mapperSupport, IGekkoFwTFMProperties fwProperties,
                                                  int countOfMuxChannelReception, int countOfChannel,
                                                  IPlatformProperties platformProperties) {
        super(mapperSupport, fwProperties, countOfMuxChannelReception, countOfChannel, platformProperties);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void set_dynamicParam_ftp_pixel_qty_a1(final int tfm, final int value) {
        // Always throws; the generator in this package writes area a through the x_/z_ setters and
        // a2 instead, so a call here fails fast rather than writing a register.
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void set_dynamicParam_ftp_pixel_qty_b1(final int tfm, final int value) {
        // Always throws; area b is written through the x_/z_ setters and b2 by the generator in
        // this package.
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void set_dynamicParam_ftp_pixel_qty_ab1(final int tfm, final int value) {
        // Always throws; the combined count goes through ab2 and the x_/z_ ab2 setters instead.
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_c1(final int tfm, final int value) {
        // Forwards to the parent's chunkTFMSetter with the same TFM index and value; the c and d
        // area setters that follow use the same pattern.
        chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_x_c1(tfm, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_c1(final int tfm, final int value) {
        chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_z_c1(tfm, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_c2(final int tfm, final int value) {
        chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_x_c2(tfm, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_c2(final int tfm, final int value) {
        chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_z_c2(tfm, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_d1(final int tfm, final int value) {
        chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_x_d1(tfm, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_d1(final int tfm, final int value) {
        chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_z_d1(tfm, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_d2(final int tfm, final int value) {
        chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_x_d2(tfm, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_d2(final int tfm, final int value) {
        // setTFMDimensions passes the full area-d Z count here, not a count minus one as for areas
        // a to c.
        chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_z_d2(tfm, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void set_dynamicParam_ftp_pixel_qty_c2(final int tfm, final int value) {
        chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_c2(tfm, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void set_dynamicParam_ftp_pixel_qty_d2(final int tfm, final int value) {
        chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_d2(tfm, value);
    }

    @Override
    public void set_dynamicParam_ftp_rx_activ_ch(final int tfm, final int channel, final boolean active) {
        super.set_dynamicParam_ftp_rx_activ_ch(tfm, channel, active);
        // Runs after the reception write with the same arguments, so disabling reception also
        // clears the matching mux channel; the generator passes channels already mapped through
        // the reception transducer.
        set_dynamicParam_ftp_mux_activ_ch(tfm, channel, active);
    }
}
