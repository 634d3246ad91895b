/*
 * Adds multiplexer handling on top of the TFM writer. Real channel numbers are folded onto a
 * smaller set of mux entries with a modulo, and two per-timeslot tables record what has already
 * been written to each entry, so conflicting requests are rejected. resetMuxConstraint must run
 * before any sum-active or reception-delay call, because it allocates those tables; without it,
 * those calls hit null arrays. Mux bit fields are written through Tools and then checked, so an
 * invalid combination raises HALInvalidMuxValueException only after the bit has been set.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidMuxValueException;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;

public class GenericFwTFMWithMuxSettingsBufferWriter extends GekkoGenericFwTFMSettingsBufferWriter implements IGenericFwTFMWithMuxSettingsBufferWriter {

    /**
     * Number of mux reception entries; every channel index is reduced modulo this value, and it
     * also caps the aperture.
     */
    private final int countOfMUXPAChannelReceptionMax;
    private final int countOfPAChannelMax;
    /**
     * Read from the platform rather than the constructor, and used only by the mux configuration
     * check.
     */
    private final int countOfPAChannelReceptionMax;

    // Mux check
    private int[] sum_active_ch;
    /**
     * For each timeslot and mux entry, holds the first positive reception delay written; zero
     * means the entry is still free.
     */
    private double[][] st_reception_delay_ch;

    public GenericFwTFMWithMuxSettingsBufferWriter(final IBufferMapperSupport bufferMapperSupport, final IGekkoFwTFMProperties fwProperties,
            final int countOfMUXPAChannelMax, final int countOfPAChannelMax, final IPlatformProperties platformProperties) {
        // getPAType is static so it can run inside the super(...) call; an unsupported channel
        // count fails before any setter is created.
        super(bufferMapperSupport, fwProperties, getPAType(countOfPAChannelMax), platformProperties);

        this.countOfPAChannelMax = countOfPAChannelMax;
        this.countOfMUXPAChannelReceptionMax = countOfMUXPAChannelMax;
        this.countOfPAChannelReceptionMax = platformProperties.getCountOfPAChannelReceptionMax();
    }

    /**
     * Maps the PA channel count to its PA type: 64 and 128 are the only accepted values, and
     * anything else throws HALInternalException.
     */
    private static Tools.EPAType getPAType(final int countOfPAChannelMax) {
        switch (countOfPAChannelMax) {
            case 64:
                return Tools.EPAType.PA_64;
            case 128:
                return Tools.EPAType.PA_128;
            default:
                throw new HALInternalException("Invalid count of PA Channel max");
        }
    }

    @Override
    public void resetMuxConstraint(final int maxTSCount) {
        // Fresh arrays clear all earlier mux state; maxTSCount bounds the timeslot indices that
        // later calls may use.
        this.sum_active_ch = new int[maxTSCount];
        this.st_reception_delay_ch = new double[maxTSCount][this.countOfMUXPAChannelReceptionMax];
    }

    public void set_dynamicParam_ftp_mux_activ_ch(final int tsIdx, final int activeChannel, final boolean value) {
        this.set_dynamicParam_mux_ch("ftp_mux_activ_ch", tsIdx, activeChannel, value);
    }

    public void set_dynamicParam_pg_mux_ch(final int tsIdx, final int activeChannel, final boolean value) {
        this.set_dynamicParam_mux_ch("pg_mux_ch", tsIdx, activeChannel, value);
    }

    /**
     * The bit is written first, then Tools.checkMuxConfiguration validates the whole field for
     * that timeslot against the platform's reception channel count, so a failing call leaves the
     * offending bit in the buffer.
     */
    private void set_dynamicParam_mux_ch(final String muxField, final int tsIdx, final int activeChannel, final boolean value) {
        Tools.set_dynamicParam_bitField(super.getBufferMapperSupport(), getPAType(countOfPAChannelMax),
                muxField, tsIdx, activeChannel, value);

        if (!Tools.checkMuxConfiguration(super.getBufferMapperSupport(), getPAType(countOfPAChannelMax), countOfPAChannelReceptionMax, muxField, tsIdx)) {
            throw new HALInvalidMuxValueException(String.format("Invalid MUX configuration. Export settings to see <%s> value !", muxField));
        }
    }

    @Override
    public void set_dynamicParam_sum_active_ch(final int tsIdx, final int activeChannel, final boolean value) {

        // Example with 16 mux entries: channel 37 folds to entry 5, giving a bit value of 32.
        final int muxedActiveCh = activeChannel % this.countOfMUXPAChannelReceptionMax;

        final int bitfieldValue = 1 << muxedActiveCh;
        // Bits are only ever added, never cleared. Once any channel on an entry has been enabled
        // in a timeslot, a later false for another channel on that entry still writes true.
        if (value) {
            this.sum_active_ch[tsIdx] |= bitfieldValue;
        }

        super.set_dynamicParam_sum_active_ch(tsIdx, muxedActiveCh, (this.sum_active_ch[tsIdx] & bitfieldValue) != 0);

        // The pg mux field receives the real channel number and the caller's value, not the folded
        // entry.
        set_dynamicParam_pg_mux_ch(tsIdx, activeChannel, value);
    }

    @Override
    public void set_dynamicParam_st_reception_delay_ch(final int tsIdx, final int activeChannel, final double st_reception_delay,
            final double sampling_frequency) {

        final int muxedActiveCh = activeChannel % this.countOfMUXPAChannelReceptionMax;

        // Only a positive delay claims an entry; a zero or negative delay leaves the stored value
        // alone. With 16 entries, channel 3 at 2e-6 is stored. Channel 19, which also folds to
        // entry 3, then throws if given a positive delay, while channel 19 with 0 writes the
        // stored 2e-6.
        if (st_reception_delay > 0) {
            if (this.st_reception_delay_ch[tsIdx][muxedActiveCh] > 0) {
                throw new HALSettingsGeneratorDataInvalidException("Reception delay laws does not respect mux constraints.");
            }
            else {
                this.st_reception_delay_ch[tsIdx][muxedActiveCh] = st_reception_delay;
            }
        }

        // The buffer receives the stored delay for the folded entry, not the argument.
        super.set_dynamicParam_st_reception_delay_ch(tsIdx, muxedActiveCh, this.st_reception_delay_ch[tsIdx][muxedActiveCh], sampling_frequency);
    }

    @Override
    public void set_dynamicParam_vm_aperture(final int tsIdx, final int apertureValue) {
        // Caps the aperture at the last mux entry: with 32 entries, an aperture of 64 becomes 31.
        super.set_dynamicParam_vm_aperture(tsIdx, Math.min(this.countOfMUXPAChannelReceptionMax - 1, apertureValue));
    }

    public void set_staticParam_pg_rx_override(final boolean staticValue) {
        // Static field, written at index 0 of pg_rx_override.
        super.getBufferMapperSupport().setBoolean("pg_rx_override", 0, staticValue);
    }

}
