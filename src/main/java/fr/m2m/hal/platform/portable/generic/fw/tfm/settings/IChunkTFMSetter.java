/*
 * Declares setters for TFM acquisition fields; each takes a timeslot index first, then a channel,
 * delay, count or flag. Writers implement it either directly or by delegating to an implementation
 * such as ChunkTFMSetter. In GekkoGenericFwTFMSettingsBufferWriter, the c and d pixel-quantity
 * methods throw instead of writing. set_staticParam_tfm_img_qty is the only method without an
 * index.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

public interface IChunkTFMSetter {

    /**
     * Turns one receive channel on or off in the activation field of the given timeslot; the mux
     * generator passes channels that are already mapped through the reception transducer.
     */
    void set_dynamicParam_ftp_rx_activ_ch(final int tsIdx, final int activeChannel, final boolean activeChannelValue);

    void set_dynamicParam_ftp_tx_activ_ch(final int tsIdx, final int activeChannel, final boolean activeChannelValue);

    /**
     * Both delays are given in seconds, as doubles.
     */
    void set_dynamicParam_FTP_Digit_delay(final int tsIdx, final double txDelayInSec, final double rxDelayInSec);

    /**
     * The second value is a salvo index, not a channel or a count.
     */
    void set_dynamicParam_fb_lossless_tfm_select(final int tsIdx, final int salvoIndex);

    void set_dynamicParam_ftp_nbr_seq(final int tsIdx, final int value);

    void set_dynamicParam_sq_tfm_seq_tsn(final int tsIdx, final int value);

    /**
     * Pixel quantities come as x and z pairs per region, with per-region totals further down; an
     * implementation may reject regions it does not support.
     */
    void set_dynamicParam_ftp_pixel_qty_x_a1(final int tsIdx, final int value);

    void set_dynamicParam_ftp_pixel_qty_z_a1(final int tsIdx, final int value);

    void set_dynamicParam_ftp_pixel_qty_x_a2(final int tsIdx, final int value);

    void set_dynamicParam_ftp_pixel_qty_z_a2(final int tsIdx, final int value);

    void set_dynamicParam_ftp_pixel_qty_x_b1(final int tsIdx, final int value);

    void set_dynamicParam_ftp_pixel_qty_z_b1(final int tsIdx, final int value);

    void set_dynamicParam_ftp_pixel_qty_x_b2(final int tsIdx, final int value);

    void set_dynamicParam_ftp_pixel_qty_z_b2(final int tsIdx, final int value);

    /**
     * The c and d region setters are the ones GekkoGenericFwTFMSettingsBufferWriter rejects with
     * UnsupportedOperationException.
     */
    void set_dynamicParam_ftp_pixel_qty_x_c1(final int tsIdx, final int value);

    void set_dynamicParam_ftp_pixel_qty_z_c1(final int tsIdx, final int value);

    void set_dynamicParam_ftp_pixel_qty_x_c2(final int tsIdx, final int value);

    void set_dynamicParam_ftp_pixel_qty_z_c2(final int tsIdx, final int value);

    void set_dynamicParam_ftp_pixel_qty_x_d1(final int tsIdx, final int value);

    void set_dynamicParam_ftp_pixel_qty_z_d1(final int tsIdx, final int value);

    void set_dynamicParam_ftp_pixel_qty_x_d2(final int tsIdx, final int value);

    void set_dynamicParam_ftp_pixel_qty_z_d2(final int tsIdx, final int value);

    void set_dynamicParam_ftp_pixel_qty_x_ab2(final int tsIdx, final int value);

    void set_dynamicParam_ftp_pixel_qty_z_ab2(final int tsIdx, final int value);

    void set_dynamicParam_ftp_pixel_qty_a1(final int tsIdx, final int value);

    void set_dynamicParam_ftp_pixel_qty_b1(final int tsIdx, final int value);

    void set_dynamicParam_ftp_pixel_qty_a2(final int tsIdx, final int value);

    void set_dynamicParam_ftp_pixel_qty_b2(final int tsIdx, final int value);

    void set_dynamicParam_ftp_pixel_qty_c2(final int tsIdx, final int value);

    void set_dynamicParam_ftp_pixel_qty_d2(final int tsIdx, final int value);

    void set_dynamicParam_ftp_pixel_qty_ab1(final int tsIdx, final int value);

    void set_dynamicParam_ftp_pixel_qty_ab2(final int tsIdx, final int value);

    /**
     * Offset values are integers, set one per timeslot index.
     */
    void set_dynamicParam_ftp_offset_tofe_tab(final int tsIdx, final int value);

    void set_dynamicParam_ftp_offset_tofr_tab(final int tsIdx, final int value);

    /**
     * Boolean options and modes follow, each set per timeslot index.
     */
    void set_dynamicParam_ftp_opt_multiSalvoes(final int tsIdx, final boolean value);

    void set_dynamicParam_ftp_opt_echoDyn(final int tsIdx, final boolean value);

    void set_dynamicParam_ftp_mode(final int tsIdx, final boolean value);

    void set_dynamicParam_ftp_pci_mode(final int tsIdx, final boolean value);

    void set_dynamicParam_ftp_tofd_mode(final int tsIdx, final boolean value);

    void set_dynamicParam_ftp_doublebank_mode(final int tsIdx, final boolean value);

    void set_dynamicParam_ftp_image_build(final int tsIdx, final boolean value);

    /**
     * Static parameter: takes the timeslot count and no index.
     */
    void set_staticParam_tfm_img_qty(final int tsCount);

}
