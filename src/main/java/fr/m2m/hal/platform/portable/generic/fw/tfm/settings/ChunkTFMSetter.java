/*
 * Writes TFM acquisition parameters into a named-parameter buffer through an IBufferMapper. Each
 * setter targets one named field at a given entry index. Most setters pass the value straight to
 * setUnsignedValue. Booleans are stored as 1 or 0, the digit delay is scaled and rounded first,
 * and channel activations go through the Tools bit-field helper. The two ftp_opt setters share one
 * field, and each reads, modifies and writes it back. Whether the buffer layout has a tofd_e field
 * is checked once at construction, and that decides whether the TOFD mode setter writes anything.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools.EPAType;

public class ChunkTFMSetter implements IChunkTFMSetter {

    /**
     * Target buffer for every setter; each write is keyed by a parameter name plus an entry index.
     */
    private final IBufferMapper bufferMapper;
    /**
     * PA type used for the transmit channel bit field; the receive bit field uses a fixed PA_64
     * type instead.
     */
    private final EPAType paType;

    /**
     * Supplies the receive multiplexer channel count used to wrap receive channel numbers.
     */
    private final IPlatformProperties platformProperties;

    /**
     * Cached once, so set_dynamicParam_ftp_tofd_mode never sees a later change in the buffer
     * layout.
     */
    private final boolean hasTofdE;

    public ChunkTFMSetter(IBufferMapper bufferMapper, EPAType paType, IPlatformProperties platformProperties) {
        this.bufferMapper = bufferMapper;
        this.paType = paType;
        this.platformProperties = platformProperties;

        // countParam gives the number of tofd_e entries: any positive count enables TOFD writes,
        // and zero makes the TOFD setter do nothing.
        this.hasTofdE = (bufferMapper.countParam("tofd_e") > 0);
    }

    @Override
    public void set_dynamicParam_ftp_rx_activ_ch(final int idx, final int channel, final boolean activate) {
        // The channel is wrapped into the receive range before its bit is set; with a maximum of
        // 64, channel 70 sets bit 6 of entry idx. The bit field is addressed with the PA_64 type
        // whatever paType holds.
        Tools.set_dynamicParam_bitField(this.bufferMapper, EPAType.PA_64, "ftp_rx_activ_ch", idx, channel % this.platformProperties.getCountOfMUXPAChannelReceptionMax(), activate);
    }

    @Override
    public void set_dynamicParam_ftp_tx_activ_ch(final int idx, final int channel, final boolean activate) {
        // Unlike reception, the channel number is passed unwrapped, and the configured paType
        // selects the bit-field layout.
        Tools.set_dynamicParam_bitField(this.bufferMapper, this.paType, "ftp_tx_activ_ch", idx, channel, activate);
    }

    @Override
    public void set_dynamicParam_FTP_Digit_delay(final int idx, final double value, final double factor) {
        // Scales, then rounds half up by adding 0.5 before the int cast: 1.26 × 10 = 12.6, plus
        // 0.5 is 13.1, which becomes 13. The cast truncates toward zero, so this rounds to nearest
        // only for non-negative products.
        this.bufferMapper.setUnsignedValue("ftp_digit_delay", idx, (int) ((value * factor) + 0.5));
    }

    @Override
    public void set_dynamicParam_ftp_nbr_seq(final int idx, final int value) {
        // The buffer field is named nbr_seq_ftp, with a different word order from the method name.
        this.bufferMapper.setUnsignedValue("nbr_seq_ftp", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_a1(final int idx, final int value) {
        // This and each pixel quantity setter below copy the value unchanged into the same-named
        // pixel_qty field at entry idx; no range check is made here.
        this.bufferMapper.setUnsignedValue("pixel_qty_x_a1", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_a1(final int idx, final int value) {
        this.bufferMapper.setUnsignedValue("pixel_qty_z_a1", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_a2(final int idx, final int value) {
        this.bufferMapper.setUnsignedValue("pixel_qty_x_a2", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_a2(final int idx, final int value) {
        this.bufferMapper.setUnsignedValue("pixel_qty_z_a2", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_b1(final int idx, final int value) {
        this.bufferMapper.setUnsignedValue("pixel_qty_x_b1", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_b1(final int idx, final int value) {
        this.bufferMapper.setUnsignedValue("pixel_qty_z_b1", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_b2(final int idx, final int value) {
        this.bufferMapper.setUnsignedValue("pixel_qty_x_b2", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_b2(final int idx, final int value) {
        this.bufferMapper.setUnsignedValue("pixel_qty_z_b2", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_a1(final int idx, final int value) {
        this.bufferMapper.setUnsignedValue("pixel_qty_a1", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_b1(final int idx, final int value) {
        this.bufferMapper.setUnsignedValue("pixel_qty_b1", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_c1(final int idx, final int value) {
        this.bufferMapper.setUnsignedValue("pixel_qty_x_c1", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_c1(final int idx, final int value) {
        this.bufferMapper.setUnsignedValue("pixel_qty_z_c1", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_c2(final int idx, final int value) {
        this.bufferMapper.setUnsignedValue("pixel_qty_x_c2", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_c2(final int idx, final int value) {
        this.bufferMapper.setUnsignedValue("pixel_qty_z_c2", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_d1(final int idx, final int value) {
        this.bufferMapper.setUnsignedValue("pixel_qty_x_d1", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_d1(final int idx, final int value) {
        this.bufferMapper.setUnsignedValue("pixel_qty_z_d1", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_d2(final int idx, final int value) {
        this.bufferMapper.setUnsignedValue("pixel_qty_x_d2", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_d2(final int idx, final int value) {
        this.bufferMapper.setUnsignedValue("pixel_qty_z_d2", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_a2(final int idx, final int value) {
        this.bufferMapper.setUnsignedValue("pixel_qty_a2", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_b2(final int idx, final int value) {
        this.bufferMapper.setUnsignedValue("pixel_qty_b2", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_c2(final int idx, final int value) {
        this.bufferMapper.setUnsignedValue("pixel_qty_c2", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_d2(final int idx, final int value) {
        this.bufferMapper.setUnsignedValue("pixel_qty_d2", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_ab2(final int idx, final int value) {
        this.bufferMapper.setUnsignedValue("pixel_qty_x_ab2", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_ab2(final int idx, final int value) {
        this.bufferMapper.setUnsignedValue("pixel_qty_z_ab2", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_ab1(final int idx, final int value) {
        this.bufferMapper.setUnsignedValue("pixel_qty_ab1", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_ab2(final int idx, final int value) {
        this.bufferMapper.setUnsignedValue("pixel_qty_ab2", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_offset_tofe_tab(final int idx, final int value) {
        // The buffer field name puts offset first, unlike the method name; the tofr variant below
        // follows the same pattern.
        this.bufferMapper.setUnsignedValue("offset_ftp_tofe_tab", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_offset_tofr_tab(final int idx, final int value) {
        this.bufferMapper.setUnsignedValue("offset_ftp_tofr_tab", idx, value);
    }

    @Override
    public void set_dynamicParam_fb_lossless_tfm_select(final int idx, final int value) {
        // Value is written as given; its meaning as a selector is left to the buffer's consumer.
        this.bufferMapper.setUnsignedValue("fb_lossless_tfm_select", idx, value);
    }

    @Override
    public void set_staticParam_tfm_img_qty(final int imgCount) {
        // A static parameter with a single entry, so it always writes entry 0.
        this.bufferMapper.setUnsignedValue("tfm_img_qty", 0, imgCount);
    }

    @Override
    public void set_dynamicParam_ftp_opt_multiSalvoes(final int idx, final boolean activate) {
        // Read-modify-write: bit value 2 of ftp_opt holds the multi-salvo option, and bit value 1
        // holds the echo option handled by set_dynamicParam_ftp_opt_echoDyn.
        int tmp = this.bufferMapper.getUnsignedParam("ftp_opt", idx);
        if (activate) {
            this.bufferMapper.setUnsignedValue("ftp_opt", idx, tmp | 2);
        } else {
            // Masking with 1 keeps only the echo bit, so any bits above the two options are
            // cleared as well; for example, 7 becomes 1.
            this.bufferMapper.setUnsignedValue("ftp_opt", idx, tmp & 1);
        }
    }

    @Override
    public void set_dynamicParam_ftp_opt_echoDyn(final int idx, final boolean activate) {
        // Same shared ftp_opt field as the multi-salvo setter; this one owns bit value 1 and
        // leaves bit value 2 as read.
        int tmp = this.bufferMapper.getUnsignedParam("ftp_opt", idx);
        if (activate) {
            this.bufferMapper.setUnsignedValue("ftp_opt", idx, tmp | 1);
        } else {
            // Masking with 2 keeps only the multi-salvo bit; for example, 7 becomes 2.
            this.bufferMapper.setUnsignedValue("ftp_opt", idx, tmp & 2);
        }
    }

    @Override
    public void set_dynamicParam_ftp_mode(final int idx, final boolean activate) {
        // Boolean flags are stored as unsigned 1 or 0, as in the mode setters below.
        this.bufferMapper.setUnsignedValue("ftp_mode", idx, activate ? 1 : 0);
    }

    @Override
    public void set_dynamicParam_sq_tfm_seq_tsn(final int idx, final int value) {
        this.bufferMapper.setUnsignedValue("sq_tfm_seq_tsn", idx, value);
    }

    @Override
    public void set_dynamicParam_ftp_pci_mode(final int idx, boolean activate) {
        // Written to the pci_e field.
        this.bufferMapper.setUnsignedValue("pci_e", idx, activate ? 1 : 0);
    }

    @Override
    public void set_dynamicParam_ftp_tofd_mode(int idx, boolean activate) {
        // Silently skipped when the layout had no tofd_e field at construction, so callers need no
        // capability check of their own.
        if (this.hasTofdE) {
            this.bufferMapper.setUnsignedValue("tofd_e", idx, activate ? 1 : 0);
        }
    }

    @Override
    public void set_dynamicParam_ftp_doublebank_mode(int idx, boolean activate) {
        // Written to the db_en field.
        this.bufferMapper.setUnsignedValue("db_en", idx, activate ? 1 : 0);
    }

    @Override
    public void set_dynamicParam_ftp_image_build(int idx, boolean activate) {
        // Written to the tfm_build field.
        this.bufferMapper.setUnsignedValue("tfm_build", idx, activate ? 1 : 0);
    }
}
