/*
 * Writes Mantis-specific settings into the firmware buffer on top of the generic 64-channel PA
 * writer. Reception channels are folded onto 16 mux entries, and the summing mask and delays are
 * stored per entry. The pg_mux_ch_lsb and pg_mux_ch_msb words record which real channel each entry
 * is routed to; the constructor requires each to be 32 bits. resetMuxConstraint must run before
 * the per-signal setters, because it allocates the arrays they index by signal. Each signal's
 * arrays keep accumulating until the next reset.
 */
package fr.m2m.hal.platform.portable.mantis.fw.standard.settings;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidMuxValueException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.properties.IGekkoGenericFwGenericProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsBufferWriter;

public class MantisFwStandardSettingsBufferWriter extends GekkoGenericFwStandardSettingsBufferWriter {

    /**
     * Number of mux entries; channel indexes are reduced modulo this value, so channels 3, 19, 35
     * and 51 share entry 3.
     */
    private final int RECEPTION_APERTURE_MAX = 16;
    private int[] sum_active_ch;
    private double[][] st_reception_delay_ch;

    private final int pg_mux_ch_lsb_sizeInBit;
    private final int pg_mux_ch_msb_sizeInBit;

    public MantisFwStandardSettingsBufferWriter(IPlatformProperties platformProperties,
            IGekkoGenericFwGenericProperties fwProperties, IBufferMapperSupport bufferMapperSupport) {
        super(platformProperties, fwProperties, bufferMapperSupport, Tools.EPAType.PA_64);
        
        pg_mux_ch_lsb_sizeInBit = bufferMapperSupport.getParamSizeInBit("pg_mux_ch_lsb");
        pg_mux_ch_msb_sizeInBit = bufferMapperSupport.getParamSizeInBit("pg_mux_ch_msb");
        
        // Both words must be exactly 32 bits so that the four 16-bit groups checked below cover
        // channels 0 to 63.
        if (pg_mux_ch_lsb_sizeInBit != (Integer.SIZE) || pg_mux_ch_msb_sizeInBit != (Integer.SIZE)) {
            throw new HALInternalException("pg_mux_ch lsb and msb must be stored on 32 bits each !");
        }
    }

    public void resetMuxConstraint(int signalcount) {
        // Fresh arrays drop any mask bits and delays kept from the previous configuration.
        this.sum_active_ch = new int[signalcount];
        this.st_reception_delay_ch = new double[signalcount][RECEPTION_APERTURE_MAX];
    }

    public void set_staticParam_conv_er_switch(boolean oneTransmitter) {
        // The stored flag is the inverse of oneTransmitter.
        this.getBufferMapperSupport().setBoolean("conv_er_switch", 0, !oneTransmitter);
    }

    private void set_dynamicParam_pg_mux_ch(int signal, int channelIdx, boolean isActive) {
        // Channels 0 to 31 go to the lsb word; 32 to 63 go to the msb word at bit channelIdx minus
        // 32; 64 and above are rejected.
        boolean lsb = channelIdx < pg_mux_ch_lsb_sizeInBit;
        if (!lsb) {
            channelIdx -= pg_mux_ch_lsb_sizeInBit;
            if (channelIdx >= pg_mux_ch_msb_sizeInBit) {
                throw new HALInvalidValueException("pg_mux_ch.channelIdx", channelIdx);
            }
        }
        // Both words are read because the check needs the updated word together with the untouched
        // other one.
        int lsbValue = this.getBufferMapperSupport().getSignedParam("pg_mux_ch_lsb", signal);
        int msbValue = this.getBufferMapperSupport().getSignedParam("pg_mux_ch_msb", signal);
        int value = lsb ? lsbValue : msbValue;
        if (isActive) {
            value |= (1 << channelIdx);
        } else {
            value &= ~(1 << channelIdx);
        }

        // Validate mux configuration
        if (lsb) {
            // Validation runs before the write, so an invalid change leaves the buffer as it was.
            checkMuxConfiguration(value, msbValue);
        } else {
            checkMuxConfiguration(lsbValue, value);
        }

        this.getBufferMapperSupport().setSignedValue(lsb ? "pg_mux_ch_lsb" : "pg_mux_ch_msb", signal, value);
    }

    /**
     * Check mux configuration validity: a mux entry can't be active in more than one 16-bit group
     *
     * @param valueLsb
     * @param valueMsb
     */
    private void checkMuxConfiguration(int valueLsb, int valueMsb) {
        // The two words are split into four 16-bit groups, one per bank of 16 channels, where each
        // bit position stands for one mux entry.
        int lsb_0 = valueLsb & 0xFFFF;
        // Masking after the shift removes the sign-extended bits that >> produces on a negative
        // int.
        int lsb_1 = (valueLsb & 0xFFFF0000) >> 16 & 0xFFFF;

        // Example: with channels 2 and 18 both active, lsb_0 and lsb_1 are both 0x0004, which
        // share bit 2 and are rejected.
        int msb_0 = valueMsb & 0xFFFF;
        int msb_1 = (valueMsb & 0xFFFF0000) >> 16 & 0xFFFF;

        // No two groups may share an active mux entry
        if ((lsb_0 & lsb_1) != 0 || (lsb_0 & msb_0) != 0 || (lsb_0 & msb_1) != 0
                || (lsb_1 & msb_0) != 0 || (lsb_1 & msb_1) != 0 || (msb_0 & msb_1) != 0) {
            throw new HALInvalidMuxValueException(
                    String.format("Mux configuration invalid! (MSB=0x%08x LSB=0x%08x)", valueMsb, valueLsb));
        }
    }

    @Override
    public void set_dynamicParam_sum_active_ch(int signal, int channelIdx, boolean active) {
        // For example, channel 21 maps to entry 5 with mask 0x20.
        int computedChannelIdx = channelIdx % RECEPTION_APERTURE_MAX;
        int mask = 1 << computedChannelIdx;
        if (active) {
            // Bits are only ever ORed in here, so once an entry is active for a signal, a later
            // inactive call on it keeps it active until resetMuxConstraint.
            this.sum_active_ch[signal] = this.sum_active_ch[signal] | mask;
        }
        super.set_dynamicParam_sum_active_ch(signal, computedChannelIdx, (this.sum_active_ch[signal] & mask) != 0);
        // The routing bit uses the unreduced channel index, so it records which of the channels
        // sharing an entry is actually connected.
        this.set_dynamicParam_pg_mux_ch(signal, channelIdx, active);
    }

    @Override
    public int get_dynamicParam_st_reception_delay_ch_raw(int signal, int channelIdx) {
        // Reads use the same modulo-16 folding as writes, so channel 21 returns the delay of entry
        // 5.
        channelIdx %= RECEPTION_APERTURE_MAX;
        return super.get_dynamicParam_st_reception_delay_ch_raw(signal, channelIdx);
    }

    @Override
    public void set_dynamicParam_st_reception_delay_ch(int signal, int channelIdx, double value, double spsPrecision) {
        channelIdx %= RECEPTION_APERTURE_MAX;

        // Each entry accepts only one positive delay per signal; a second one, for example from
        // channels 5 and 21, raises the exception. Zero or negative values are not stored, and the
        // base always receives the kept value rather than the argument.
        if (value > 0) {
            if (st_reception_delay_ch[signal][channelIdx] > 0) {
                throw new HALSettingsGeneratorDataInvalidException(
                        "Reception delay laws does not respect mux constraints.");
            }
            st_reception_delay_ch[signal][channelIdx] = value;
        }
        super.set_dynamicParam_st_reception_delay_ch(signal, channelIdx, st_reception_delay_ch[signal][channelIdx],
                spsPrecision);
    }

    public void set_staticParam_pg_rx_override(boolean override) {
        this.getBufferMapperSupport().setBoolean("pg_rx_override", 0, override);
    }

}
