/*
 * Configures TFM acquisitions on mux hardware in two passes. configure first wraps the settings in
 * a FullSettingsDataTFMMuxOverwritter built with the platform's mux reception count. It then lets
 * the TFM generator superclass write everything from that wrapper, and finally runs postConfigure
 * over the current settings. postConfigure walks the salvoes in order, rejects any timeslot where
 * two active reception channels fold onto the same mux entry, and writes receive activation and
 * sum aperture at a global timeslot index. resetMuxConstraint forwards to the writer so that its
 * per-timeslot mux tables are rebuilt.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.IFIRComputer;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.overwritter.FullSettingsDataTFMMuxOverwritter;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.ITimeslotTFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

/**
 * Abstract; the writer type is bound to IGenericFwTFMWithMuxSettingsBufferWriter so that
 * getSetter() exposes the mux-specific calls.
 */
public abstract class GenericFwTFMWithMuxSettingsGenerator<SettingsBufferWriter extends IGenericFwTFMWithMuxSettingsBufferWriter, PlatformProperties extends IPlatformProperties>
        extends GekkoGenericFwTFMSettingsGenerator<SettingsBufferWriter, PlatformProperties> {

    public GenericFwTFMWithMuxSettingsGenerator(final PlatformProperties platormProperties, final IGekkoFwTFMProperties fwProperties,
            final ISettingsAjuster platformHardwareAjuster, final IPlatformTools platformTools, final IFwTFMTools fwTools,
            final IDataProvider dataProvider, final IAcquisitionInformationGenerator acquisitionInformationGenerator, final SettingsBufferWriter settingsBufferWriter,
            final ICalibrationManager calibrationManager, final IFIRComputer firComputer) {

        super(platormProperties, fwProperties, platformHardwareAjuster, platformTools, fwTools, dataProvider,
                acquisitionInformationGenerator, settingsBufferWriter, calibrationManager, firComputer);
    }

    @Override
    public void configure(final IFullSettingsData settingsData) {
        // Channel reception mapping overwritter
        final FullSettingsDataTFMMuxOverwritter overwritter = new FullSettingsDataTFMMuxOverwritter((IFullSettingsDataGeneric) settingsData,
                getPlatormProperties().getCountOfMUXPAChannelReceptionMax(), getPlatormProperties().getCountOfMUXPAChannelReceptionMax());
        
        // The superclass receives the wrapper, not the original settings; the mux reception count
        // is passed for both of the wrapper's count arguments.
        super.configure(overwritter);

        // Runs only after super.configure has returned, so its receive activation and aperture
        // writes follow those of the superclass.
        this.postConfigure();
    }

    @Override
    public void resetMuxConstraint(final int maxTSCount) {
        // Delegates to the writer, which reallocates its sum-active and reception-delay tables for
        // maxTSCount timeslots.
        this.getSetter().resetMuxConstraint(maxTSCount);
    }

    /// Private ///

    private void postConfigure() {

        // Read after super.configure, from the generator's current settings rather than from the
        // argument.
        final IFullSettingsDataGeneric fullSettings = this.getCurrentSettings();

        // Offset that turns a salvo-local timeslot index into a global one. Every salvo adds its
        // timeslot count, TFM or not, so two salvoes of 3 timeslots each give global indices 0 to
        // 2 and 3 to 5.
        int salvoeTShift = 0;

        for (final ISalvoBase currentSalvoe : fullSettings.getSalvoes()) {

            if (currentSalvoe instanceof ISalvoTFM) {

                final ISalvoTFM currentSalvoeTFM = (ISalvoTFM) currentSalvoe;

                // Check Mux constraint
                for (int tsIdx = 0; tsIdx < currentSalvoeTFM.getTimeslotCount(); tsIdx++) {

                    final ITimeslotTFM currentTimeSolt = currentSalvoeTFM.getTimeslot(tsIdx);

                    // A conflict aborts configuration with
                    // HALSettingsGeneratorDataInvalidException before anything is written for this
                    // timeslot.
                    if (!this.checkMux(currentSalvoeTFM, currentTimeSolt)) {
                        throw new HALSettingsGeneratorDataInvalidException(
                                "Bad MUX sum active channel configuration (Try to enable two real channels connected on the same mux entry)!");
                    }

                    // The aperture is the number of reception active channels in this timeslot, in
                    // either bank mode.
                    final int apertureValue = currentTimeSolt.getReceptionActiveChannels().size();
                    // Outside double-bank mode, each timeslot activates its own reception
                    // channels, translated through the reception transducer's channel mapping.
                    if (!currentSalvoeTFM.isDoubleBankModeEnabled()) {
                        // Put all states
                        for (final int realChActiveState : currentSalvoeTFM.getTimeslot(tsIdx).getReceptionActiveChannels()) {
                            final int muxedActiveCh = currentSalvoeTFM.getTransducerReception().getChannelMapping(realChActiveState);

                            this.getSetter().set_dynamicParam_ftp_rx_activ_ch(tsIdx + salvoeTShift, muxedActiveCh, true);
                        }
                    }
                    else {
                        // Copy previous active state
                        if (tsIdx > 0) {
                            for (final int realChActiveState : currentSalvoeTFM.getTimeslot(tsIdx - 1).getReceptionActiveChannels()) {
                                final int muxedActiveCh = currentSalvoeTFM.getTransducerReception().getChannelMapping(realChActiveState);

                                this.getSetter().set_dynamicParam_ftp_rx_activ_ch(tsIdx + salvoeTShift, muxedActiveCh, true);
                            }
                        }
                    }

                    // Written for every TFM timeslot, including the first one in double-bank mode.
                    this.getSetter().set_dynamicParam_sum_aperture(tsIdx + salvoeTShift, apertureValue);

                }

                salvoeTShift += currentSalvoe.getTimeslotCount();

            }
            else {
                // Non-TFM salvoes are skipped but still shift the index, so later TFM timeslots
                // stay aligned.
                salvoeTShift += currentSalvoe.getTimeslotCount();
            }
        }

    }

    /**
     * Returns false as soon as two mapped channels of the timeslot share a mux entry. Each mapped
     * channel sets bit (channel modulo mux count) in a long. With 16 entries, mapped channels 3
     * and 19 both set bit 3, so the second one fails. An empty channel list returns true.
     */
    private boolean checkMux(final ISalvoTFM currentSalvoe, final ITimeslotTFM timeSlot) {

        long checkMuxConstraintField = 0;

        for (final int realChActiveState : timeSlot.getReceptionActiveChannels()) {
            final int muxedActiveCh = currentSalvoe.getTransducerReception().getChannelMapping(realChActiveState);

            // The shift is done on a long so that entries 0 to 63 each get their own bit.
            final long bitfiedValue = ((long) 1) << (muxedActiveCh % this.getPlatormProperties().getCountOfMUXPAChannelReceptionMax());

            if ((checkMuxConstraintField & bitfiedValue) != 0) {
                return false;
            }

            checkMuxConstraintField |= bitfiedValue;
        }

        return true;
    }

}
