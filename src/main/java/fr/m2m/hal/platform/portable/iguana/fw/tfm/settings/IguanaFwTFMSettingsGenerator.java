/*
 * Builds the hardware settings buffer for TFM acquisitions on this platform by specialising the
 * generic TFM-with-mux generator. The constructor wires in this platform's TFM tools, an
 * acquisition information generator and a buffer writer built from the two mapper config files.
 * configure runs the parent configuration and then a post-pass over the current salvoes, which
 * sets the conv VCA enable flag and checks conv attenuator consistency. The other overrides change
 * values before they reach the setter, fill the four-area TOF/TFM pixel quantities, program
 * double-bank timeslot channels and add FMC and pulser-intensity checks.
 */
package fr.m2m.hal.platform.portable.iguana.fw.tfm.settings;

import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.exceptions.HALException;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.IFIRComputer;
import fr.m2m.hal.platform.portable.generic.IPlatformGenericPropertiesGen2;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GenericFwTFMWithMuxSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GenericFwTFMWithMuxSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.ITFMx4AreaPropertiesInternal;
import fr.m2m.hal.platform.portable.iguana.fw.IguanaFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.iguana.fw.standard.settings.IguanaFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.iguana.fw.tfm.tools.IguanaFwTFMTools;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.ITimeslotTFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;
import java.util.List;
import java.util.Set;

public class IguanaFwTFMSettingsGenerator extends
        GenericFwTFMWithMuxSettingsGenerator<GenericFwTFMWithMuxSettingsBufferWriter, IPlatformGenericPropertiesGen2> {

    public IguanaFwTFMSettingsGenerator(IPlatformGenericPropertiesGen2 platormProperties,
                                        File hiddenDirectory, IGekkoFwTFMProperties fwProperties, File configFileMapperFirCoeficients,
                                        File configFileMapperPhasedArrayToConvChannels, ISettingsAjuster settingAdjuster, IPlatformTools glob,
                                        IDataProvider dataProvider, ICalibrationManager calibrationManager, IFIRComputer firComputeService) {
        // The buffer writer is sized from the platform's maximum mux reception channel count and
        // maximum PA channel count, and its mapper support is built from the FIR coefficient and
        // PA-to-conv channel config files.
        super(platormProperties, fwProperties, settingAdjuster, glob, new IguanaFwTFMTools(fwProperties, glob),
                dataProvider, new IguanaFwTFMAcquisitionInformationGenerator(platormProperties, hiddenDirectory, fwProperties, glob),
                new IguanaFwTFMWithMuxSettingsBufferWriter(createBufferMapperSupport(configFileMapperFirCoeficients,
                        configFileMapperPhasedArrayToConvChannels), fwProperties, platormProperties.getCountOfMUXPAChannelReceptionMax(),
                        platormProperties.getCountOfPAChannelMax(), platormProperties),
                calibrationManager, firComputeService);
    }

    @Override
    public void configure(final IFullSettingsData fullSettings) {
        super.configure(fullSettings);
        // postConfigure reads getCurrentSettings(), so it must run after the parent configuration
        // and not before it.
        postConfigure();
    }

    private void postConfigure() {
        // Compute whether a conv transducer is used
        IFullSettingsDataGeneric param = getCurrentSettings();
        // Stays false for an empty salvo list or when every salvo emits through a phased array;
        // the first conventional emitter ends the scan.
        boolean convPARequired = false;
        for (ISalvoBase salvo : (List<ISalvoBase>) (List) param.getSalvoes()) {
            if (!salvo.getTransducerEmission().isPhasedArray()) {
                convPARequired = true;
                break;
            }
        }
        getSetter().set_staticParam_conv_enable_vca(convPARequired);

        // Indexed by conv reception channel, where null means no salvo has used that channel yet;
        // a mapped channel at or above getCountOfPAChannelReceptionMax() throws
        // ArrayIndexOutOfBoundsException.
        Boolean[] attenuator = new Boolean[getPlatormProperties().getCountOfPAChannelReceptionMax()];
        for (ISalvoBase salvo : (List<ISalvoBase>) (List) param.getSalvoes()) {
            if (!salvo.getTransducerReception().isPhasedArray()) {
                // Only mapping 0 is taken as the conv channel, so a conventional reception
                // transducer is treated as a single channel.
                int chConvIdx = salvo.getTransducerReception().getChannelMapping(0);
                if (attenuator[chConvIdx] == null) {
                    attenuator[chConvIdx] = salvo.getTransducerReception().isConvAttenuatorEnabled();
                } else {
                    // The first salvo on a channel fixes its state, and any later salvo on that
                    // channel must match it. For example, channel 3 first seen with the attenuator
                    // on and then seen with it off throws.
                    if (attenuator[chConvIdx] != salvo.getTransducerReception().isConvAttenuatorEnabled()) {
                        throw new HALInvalidValueException("All conv transducers must have same conv attenuator state !");
                    }
                }

            }
        }
    }

    @Override
    public void initializePulseVoltage(IFullSettingsDataGeneric fullSettingsData, ISettingsAjuster settingsAjuster) {
        // Pulse voltage setup is delegated to the shared platform tools, which receive the setter
        // and the platform properties.
        IguanaFwGenericSettingsGeneratorTools.initializePulseVoltage(getSetter(), fullSettingsData, settingsAjuster,
                getPlatormProperties());
    }

    @Override
    public void set_dynamicParam_pg_pulse_width_pa(int chId, double width_ns) {
        // The parent receives half the requested width, so 200 ns is programmed as 100 ns.
        super.set_dynamicParam_pg_pulse_width_pa(chId, (width_ns / 2));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getBlockTOFOffset() {
        // The offset equals the capacity of the setter's buffer, so it tracks whatever size the
        // buffer writer allocated.
        return getSetter().getBuff().capacity();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IguanaFwTFMTools getFwTFMTools() {
        // The cast holds because the constructor hands an IguanaFwTFMTools instance to the parent.
        return (IguanaFwTFMTools) super.getFwTFMTools();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTFMDimensions(ISalvoTFM settings, int tofStartIndex, int tfmTx) {
        // Splits the TOF grid into areas a to d within the firmware's maximum TOF count, and each
        // area has its own TOF and TFM pixel counts.
        ITFMx4AreaPropertiesInternal areaProperties =
                getFwTFMTools().computeTFMAreaProperties(settings.getTofXCount(), settings.getTofYCount(),
                        getFwProperties().getTFMTofCountMax());

        int pixelX = areaProperties.getTofX();
        int tfmPixelX = areaProperties.getPixelX();

        int pixelZ1 = areaProperties.getTofZa();
        // Areas a, b and c store their TFM Z pixel count minus one, while area d keeps its full
        // count; for example, getPixelZa() of 10 gives 9.
        int tfmPixelZ1Index = areaProperties.getPixelZa() - 1;

        int pixelZ2 = areaProperties.getTofZb();
        int tfmPixelZ2Index = areaProperties.getPixelZb() - 1;

        int pixelZ3 = areaProperties.getTofZc();
        int tfmPixelZ3Index = areaProperties.getPixelZc() - 1;

        int pixelZ4 = areaProperties.getTofZd();
        int tfmPixelZ4 = areaProperties.getPixelZd();

        int tfmPixelZ = areaProperties.getPixelZ();
        // The total TFM Z pixel count from the area split must equal the salvo's pixel Y count, or
        // the settings are rejected.
        if (tfmPixelZ != settings.getPixelYCount()) {
            throw new HALInternalException("Invalid TFM settings !");
        }

        // The range is inclusive, so every TFM index from tofStartIndex up to and including tfmTx
        // receives the same dimensions.
        for (int index = tofStartIndex; index <= tfmTx; index++) {
            // TOF
            getSetter().set_dynamicParam_ftp_pixel_qty_x_a1(index, pixelX);
            getSetter().set_dynamicParam_ftp_pixel_qty_z_a1(index, pixelZ1);
            getSetter().set_dynamicParam_ftp_pixel_qty_x_a2(index, tfmPixelX);
            getSetter().set_dynamicParam_ftp_pixel_qty_z_a2(index, tfmPixelZ1Index);
            getSetter().set_dynamicParam_ftp_pixel_qty_x_b1(index, pixelX);
            getSetter().set_dynamicParam_ftp_pixel_qty_z_b1(index, pixelZ2);
            getSetter().set_dynamicParam_ftp_pixel_qty_x_b2(index, tfmPixelX);
            getSetter().set_dynamicParam_ftp_pixel_qty_z_b2(index, tfmPixelZ2Index);
            getSetter().set_dynamicParam_ftp_pixel_qty_x_c1(index, pixelX);
            getSetter().set_dynamicParam_ftp_pixel_qty_z_c1(index, pixelZ3);
            getSetter().set_dynamicParam_ftp_pixel_qty_x_c2(index, tfmPixelX);
            getSetter().set_dynamicParam_ftp_pixel_qty_z_c2(index, tfmPixelZ3Index);
            getSetter().set_dynamicParam_ftp_pixel_qty_x_d1(index, pixelX);
            getSetter().set_dynamicParam_ftp_pixel_qty_z_d1(index, pixelZ4);
            getSetter().set_dynamicParam_ftp_pixel_qty_x_d2(index, tfmPixelX);
            getSetter().set_dynamicParam_ftp_pixel_qty_z_d2(index, tfmPixelZ4);

            // TFM
            getSetter().set_dynamicParam_ftp_pixel_qty_x_ab2(index, tfmPixelX);
            getSetter().set_dynamicParam_ftp_pixel_qty_z_ab2(index, tfmPixelZ);

            // Per-area pixel totals are X times the stored Z value. For example, with 64 X pixels
            // and a Z index of 9, area a gets 576, and the ab2 total uses the full Z count.
            getSetter().set_dynamicParam_ftp_pixel_qty_a2(index, tfmPixelX * tfmPixelZ1Index);
            getSetter().set_dynamicParam_ftp_pixel_qty_b2(index, tfmPixelX * tfmPixelZ2Index);
            getSetter().set_dynamicParam_ftp_pixel_qty_c2(index, tfmPixelX * tfmPixelZ3Index);
            getSetter().set_dynamicParam_ftp_pixel_qty_d2(index, tfmPixelX * tfmPixelZ4);
            getSetter().set_dynamicParam_ftp_pixel_qty_ab2(index, tfmPixelX * tfmPixelZ);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void set_dynamicParam_ftp_tx_rx(final ISalvoTFM salvo, final ITimeslotTFM timeSlot, final int tofEmission,
                                           final int tfmIndex) {
        // Image building is requested only in double-bank mode and only from the second emission
        // on, because the first emission has no previous timeslot to process.
        getSetter().set_dynamicParam_ftp_doublebank_mode(tfmIndex, salvo.isDoubleBankModeEnabled());
        getSetter().set_dynamicParam_ftp_image_build(tfmIndex, salvo.isDoubleBankModeEnabled() && tofEmission > 0);
        // With double bank off, or on the first emission, the parent programs the current
        // timeslot's channels as usual.
        if (!salvo.isDoubleBankModeEnabled() || tofEmission == 0) {
            super.set_dynamicParam_ftp_tx_rx(salvo, timeSlot, tofEmission, tfmIndex);
        } else {
            // Program the current tfm with the channels of the previous timeslot
            if (tofEmission > 0) {
                // Double bank programs this TFM index with the channels of the previous timeslot;
                // for example, tofEmission 3 reads timeslot 2.
                final ITimeslotTFM currentTimeslot = salvo.getTimeslot(tofEmission - 1);

                // With identical TOF emission/reception, each active emission channel is enabled.
                // Otherwise only the timeslot's emission TOF grid index is enabled as a single
                // channel.
                if (salvo.isTofERIdentical()) {
                    for (Integer ch : (Set<Integer>) (Set) currentTimeslot.getEmissionActiveChannels()) {
                        getSetter().set_dynamicParam_ftp_tx_activ_ch(tfmIndex, ch, true);
                    }
                } else {
                    getSetter().set_dynamicParam_ftp_tx_activ_ch(tfmIndex, currentTimeslot.getEmissionTofGridIndex(),
                            true);
                }

                // Reception indices go through the reception transducer's channel mapping before
                // being set, so the writer receives physical channel numbers.
                for (Integer rx : (Set<Integer>) (Set) currentTimeslot.getReceptionActiveChannels()) {
                    getSetter().set_dynamicParam_ftp_rx_activ_ch(tfmIndex,
                            salvo.getTransducerReception().getChannelMapping(rx), true);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkFMCConstraints(IFullSettingsDataGeneric fullSettings) {
        // The parent constraints are checked first, so its exceptions take precedence over the one
        // below.
        super.checkFMCConstraints(fullSettings);

        boolean fmcEnabled = false;
        boolean dbEnabled = false;
        // Non-TFM salvoes are skipped. Both flags accumulate across all salvoes, so FMC on one
        // salvo and double bank on another still fails.
        for (ISalvoBase sbase : (List<ISalvoBase>) (List) fullSettings.getSalvoes()) {
            if (sbase instanceof ISalvoTFM) {
                ISalvoTFM salvo = (ISalvoTFM) sbase;
                fmcEnabled = fmcEnabled || salvo.isFMCEnabled();
                dbEnabled = dbEnabled || salvo.isDoubleBankModeEnabled();
            }
        }

        if ((fmcEnabled) && (dbEnabled)) {
            throw new HALException("With FMC data block enabled, double bank optimisation is not allowed");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isIIRSettingsDynamic() {
        // Always reports IIR settings as dynamic for this generator.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void
    checkFullSettingConfigurationInternal(final IFullSettingsData fullSettings, IAcquisitionInformation information)
            throws HALSettingsGeneratorDataInvalidException {
        super.checkFullSettingConfigurationInternal(fullSettings, information);
        // Reuses the pulser intensity check from the standard settings generator after the
        // parent's checks pass.
        IguanaFwStandardSettingsGenerator.checkFullSettingConfigurationPulserIntensity(fullSettings, information,
                getPlatormProperties());
    }

}
