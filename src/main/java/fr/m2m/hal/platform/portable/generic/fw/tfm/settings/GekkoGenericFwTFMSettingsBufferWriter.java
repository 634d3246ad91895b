/*
 * Writes TFM-specific settings into the shared buffer mapper. It inherits the generic settings
 * writer and forwards each TFM call to one of two helper setters. Acquisition and pixel-quantity
 * calls go to a ChunkTFMSetter, while gain and scale-factor calls go to a ChunkGainTFMSetter. Both
 * setters are built over the same IBufferMapperSupport that the superclass receives, so every
 * write lands in one buffer, whichever object makes it. Index arguments and values pass through
 * unchanged, and the class holds no state beyond the two setters. Pixel-quantity calls for the c
 * and d regions throw UnsupportedOperationException instead of being written.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GekkoGenericFwGenericSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGainTFMSetter;

/**
 * Meets IGenericFwTFMSettingsBufferWriter by delegation: generic fields come from the superclass,
 * TFM fields from chunkTFMSetter and gain fields from chunkGainTFMSetter.
 */
public class GekkoGenericFwTFMSettingsBufferWriter extends GekkoGenericFwGenericSettingsBufferWriter implements IGenericFwTFMSettingsBufferWriter {

    /**
     * Owns the mapping of every non-gain TFM field; being public, it can also be called directly,
     * bypassing this writer's overrides, including the ones that throw.
     */
    public final IChunkTFMSetter chunkTFMSetter;
    /**
     * Writes the gain-related TFM fields; it is built from the firmware properties rather than
     * from the PA type.
     */
    private final IChunkGainTFMSetter chunkGainTFMSetter;

    /**
     * The PA type and platform properties go both to the superclass and to the TFM setter, so both
     * address the buffer with the same channel layout.
     */
    public GekkoGenericFwTFMSettingsBufferWriter(final IBufferMapperSupport bufferMapperSupport, final IGekkoFwTFMProperties fwProperties,
            final Tools.EPAType paType, final IPlatformProperties platformProperties) {
        super(platformProperties, fwProperties, bufferMapperSupport, paType);

        // Created after super(...) has returned, over the same bufferMapperSupport the superclass
        // received.
        this.chunkTFMSetter = new ChunkTFMSetter(bufferMapperSupport, paType, platformProperties);
        // The gain setter shares that same bufferMapperSupport, so gain values and acquisition
        // values end up in one buffer.
        this.chunkGainTFMSetter = new ChunkGainTFMSetter(bufferMapperSupport, fwProperties);
    }

    @Override
    public void set_dynamicParam_ftp_rx_activ_ch(final int salvoIdx, final int channelValue, final boolean enabled) {
        this.chunkTFMSetter.set_dynamicParam_ftp_rx_activ_ch(salvoIdx, channelValue, enabled);
    }

    @Override
    public void set_dynamicParam_ftp_tx_activ_ch(final int salvoIdx, final int channelValue, final boolean enabled) {
        this.chunkTFMSetter.set_dynamicParam_ftp_tx_activ_ch(salvoIdx, channelValue, enabled);
    }

    @Override
    public void set_dynamicParam_FTP_Digit_delay(final int salvoIdx, final double txDelay, final double rxDelay) {
        this.chunkTFMSetter.set_dynamicParam_FTP_Digit_delay(salvoIdx, txDelay, rxDelay);
    }

    @Override
    public void set_dynamicParam_fb_lossless_tfm_select(final int salvoIdx, final int value) {
        this.chunkTFMSetter.set_dynamicParam_fb_lossless_tfm_select(salvoIdx, value);
    }

    @Override
    public void set_dynamicParam_ftp_nbr_seq(final int salvoIdx, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_nbr_seq(salvoIdx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_a1(final int salvoIdx, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_x_a1(salvoIdx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_a1(final int salvoIdx, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_z_a1(salvoIdx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_a2(final int salvoIdx, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_x_a2(salvoIdx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_a2(final int salvoIdx, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_z_a2(salvoIdx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_b1(final int salvoIdx, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_x_b1(salvoIdx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_b1(final int salvoIdx, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_z_b1(salvoIdx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_b2(final int salvoIdx, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_x_b2(salvoIdx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_b2(final int salvoIdx, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_z_b2(salvoIdx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_a1(final int salvoIdx, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_a1(salvoIdx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_b1(final int salvoIdx, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_b1(salvoIdx, value);
    }

    /**
     * Regions c and d have no mapping in this writer. Each x/z setter for c1, c2, d1 and d2, and
     * the c2/d2 totals further down, throws UnsupportedOperationException without touching the
     * buffer, so settings that use those regions fail at this point.
     */
    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_c1(final int salvoIdx, final int value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_c1(final int salvoIdx, final int value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_c2(final int salvoIdx, final int value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_c2(final int salvoIdx, final int value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_d1(final int salvoIdx, final int value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_d1(final int salvoIdx, final int value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_d2(final int salvoIdx, final int value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_d2(final int salvoIdx, final int value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_a2(final int salvoIdx, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_a2(salvoIdx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_b2(final int salvoIdx, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_b2(salvoIdx, value);
    }

    /**
     * Rejected the same way as the c and d x/z setters above; of the totals, only a1, a2, b1, b2,
     * ab1 and ab2 are forwarded.
     */
    @Override
    public void set_dynamicParam_ftp_pixel_qty_c2(final int salvoIdx, final int value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_d2(final int salvoIdx, final int value) {
        throw new UnsupportedOperationException();
    }

    /**
     * The ab2 x/z pair and the ab1/ab2 totals are forwarded, unlike the c and d groups.
     */
    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_ab2(final int salvoIdx, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_x_ab2(salvoIdx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_ab2(final int salvoIdx, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_z_ab2(salvoIdx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_ab1(final int salvoIdx, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_ab1(salvoIdx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_ab2(final int salvoIdx, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_ab2(salvoIdx, value);
    }

    @Override
    public void set_dynamicParam_ftp_offset_tofe_tab(final int salvoIdx, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_offset_tofe_tab(salvoIdx, value);
    }

    @Override
    public void set_dynamicParam_ftp_offset_tofr_tab(final int salvoIdx, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_offset_tofr_tab(salvoIdx, value);
    }

    @Override
    public void set_dynamicParam_ftp_opt_multiSalvoes(final int salvoIdx, final boolean enabled) {
        this.chunkTFMSetter.set_dynamicParam_ftp_opt_multiSalvoes(salvoIdx, enabled);
    }

    @Override
    public void set_dynamicParam_ftp_opt_echoDyn(final int salvoIdx, final boolean enabled) {
        this.chunkTFMSetter.set_dynamicParam_ftp_opt_echoDyn(salvoIdx, enabled);
    }

    @Override
    public void set_dynamicParam_ftp_mode(final int salvoIdx, final boolean enabled) {
        this.chunkTFMSetter.set_dynamicParam_ftp_mode(salvoIdx, enabled);
    }

    @Override
    public void set_dynamicParam_ftp_tofd_mode(final int salvoIdx, final boolean enabled) {
        this.chunkTFMSetter.set_dynamicParam_ftp_tofd_mode(salvoIdx, enabled);
    }

    @Override
    public void set_dynamicParam_ftp_doublebank_mode(final int salvoIdx, final boolean enabled) {
        this.chunkTFMSetter.set_dynamicParam_ftp_doublebank_mode(salvoIdx, enabled);
    }

    @Override
    public void set_dynamicParam_ftp_image_build(final int salvoIdx, final boolean enabled) {
        this.chunkTFMSetter.set_dynamicParam_ftp_image_build(salvoIdx, enabled);
    }

    /**
     * The second value is a timeslot index and is forwarded as is.
     */
    @Override
    public void set_dynamicParam_sq_tfm_seq_tsn(final int salvoIdx, final int timeslotIdx) {
        this.chunkTFMSetter.set_dynamicParam_sq_tfm_seq_tsn(salvoIdx, timeslotIdx);
    }

    /**
     * The only static TFM setter in this writer: it takes a timeslot count and no index.
     */
    @Override
    public void set_staticParam_tfm_img_qty(final int tsCount) {
        this.chunkTFMSetter.set_staticParam_tfm_img_qty(tsCount);
    }

    @Override
    public void set_dynamicParam_ftp_pci_mode(final int salvoIdx, final boolean enabled) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pci_mode(salvoIdx, enabled);
    }

    /**
     * Routed to chunkGainTFMSetter; the doRxGainAjustOnly and normalize flags are passed through
     * with the TCG gain law and the adjustment value, for that setter to interpret.
     */
    @Override
    public void set_dynamicParam_gain(final boolean doRxGainAjustOnly, final boolean normalize, final int salvoIdx,
            final double tcgGainLaw, final double ajustValue) {
        this.chunkGainTFMSetter.set_dynamicParam_gain(doRxGainAjustOnly, normalize, salvoIdx, tcgGainLaw, ajustValue);
    }

    /**
     * Declared final, so subclasses such as the mux writer cannot change how the gain adjustment
     * value is routed.
     */
    @Override
    public final void set_dynamicParam_dg_gain_ajust_value(final boolean doAjustSpecificData, final int salvoIdx, final double staticAjustValue) {
        this.chunkGainTFMSetter.set_dynamicParam_dg_gain_ajust_value(doAjustSpecificData, salvoIdx, staticAjustValue);
    }

    /**
     * The scale factor is forwarded as a double, and the gain setter does the encoding.
     */
    @Override
    public void set_dynamicParam_tfm_data_scale_factor(final int salvoIdx, final double staticValue) {
        this.chunkGainTFMSetter.set_dynamicParam_tfm_data_scale_factor(salvoIdx, staticValue);
    }

}
