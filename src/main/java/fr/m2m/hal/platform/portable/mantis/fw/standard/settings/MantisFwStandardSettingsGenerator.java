/*
 * Mantis settings generator on top of the Gekko generic one, built with the Mantis acquisition
 * information generator and buffer writer. configure validates each salvo and checks whether
 * conventional emission and reception use different channel mappings. In that case it wraps the
 * settings in a mapping overwriter before running the generic configuration. postConfigure then
 * writes the always-rx flag and the emission/reception switch flag. It also checks PA reception
 * channels against the 16-entry mux. Pulse voltage and mux resets are delegated to the shared
 * tools and to the buffer writer.
 */
package fr.m2m.hal.platform.portable.mantis.fw.standard.settings;

import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.IFIRComputer;
import fr.m2m.hal.platform.portable.generic.IPlatformGenericPropertiesGen1;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.mantis.fw.MantisFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.mantis.fw.standard.settings.overwritter.MantisFwStandardDataGenericOverwritter;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ITimeslotBase;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * The settings generator for Mantis.
 */
public class MantisFwStandardSettingsGenerator
        extends GekkoGenericFwStandardSettingsGenerator<MantisFwStandardSettingsBufferWriter, IPlatformGenericPropertiesGen1> {

    /**
     * Constructor with arguments.
     *
     * @param platformProperties
     * @param f
     * @param fwStandardProperties
     * @param groups
     * @param settings
     * @param settingsAjuster
     * @param platformTools
     * @param dataProvider
     * @param calibrationManager
     * @param firComputer
     */
    public MantisFwStandardSettingsGenerator(IPlatformGenericPropertiesGen1 platformProperties, File f,
            IGekkoGenericFwStandardProperties fwStandardProperties, File groups, File settings,
            ISettingsAjuster settingsAjuster, IPlatformTools platformTools, IDataProvider dataProvider,
            ICalibrationManager calibrationManager, IFIRComputer firComputer) {
        // The buffer writer receives a mapper built from groups.csv and settings.csv; its
        // constructor rejects mux words that are not 32 bits.
        super(platformProperties, fwStandardProperties, settingsAjuster, platformTools, dataProvider,
                new MantisFwStandardAcquisitionInformationGenerator(platformProperties, f, fwStandardProperties,
                        platformTools),
                new MantisFwStandardSettingsBufferWriter(platformProperties, fwStandardProperties,
                        createBufferMapperSupport(groups, settings)),
                calibrationManager, firComputer);
    }

    @Override
    public void initializePulseVoltage(IFullSettingsDataGeneric settings, ISettingsAjuster adjuster) {
        // The buffer writer serves as both the PA and the conventional setter, so conventional
        // tensions are written here.
        MantisFwGenericSettingsGeneratorTools.initializePulseVoltage(this.getSetter(), settings, adjuster);
    }

    @Override
    public void configure(IFullSettingsData settings) {
        // The cast requires every settings object given here to also implement
        // IFullSettingsDataGeneric; otherwise a ClassCastException is thrown.
        IFullSettingsDataGeneric genericSettings = (IFullSettingsDataGeneric) settings;
        
        boolean erSwitch = false;
        boolean hasConvSalvo = false;
        if (genericSettings.getSalvoes() != null) {
        	for (ISalvoBase salvo : genericSettings.getSalvoes()) {          
        		// Emission and reception of one salvo must both be PA or both be conventional.
        		if (salvo.getTransducerEmission().isPhasedArray() != salvo.getTransducerReception().isPhasedArray()) {
        			throw new HALSettingsGeneratorDataInvalidException("A salvo can not use one PA and one Conv transducer !");
        		}
        		if (!salvo.getTransducerEmission().isPhasedArray()) {
        			hasConvSalvo = true;
        			// Only the first active channel of each conventional transducer is compared;
        			// each needs at least one, because next() on an empty iterator throws.
        			int emissionElement = salvo.getTransducerEmission().getActiveChannels().iterator().next();
        			int receptionElement = salvo.getTransducerReception().getActiveChannels().iterator().next();
        			// erSwitch is set when any conventional salvo in the list maps them differently.
        			erSwitch |= (salvo.getTransducerEmission().getChannelMapping(emissionElement) != salvo.getTransducerReception()
        					.getChannelMapping(receptionElement));
        		}
        	}
        	// The wrapper is applied only when a conventional salvo exists and its mappings
        	// differ, so super.configure works on the remapped settings.
        	if (hasConvSalvo && erSwitch) {
        		// Add overwritten channel mapping to work with firmware constraints
        		genericSettings = new MantisFwStandardDataGenericOverwritter(genericSettings);
        	}
        }
        
        // postConfigure must follow this call, because it reads the settings stored by the generic
        // pass and writes into the buffer after it.
        super.configure(genericSettings);
        
        // erSwitch is passed as oneTransmitter, so the flag stored is its inverse: differing
        // mappings write conv_er_switch as false.
        postConfigure(erSwitch, hasConvSalvo);
    }

    @Override
    public void resetMuxConstraint(int signalcount) {
        // Forwarded to the buffer writer, whose per-signal arrays must exist before the reception
        // setters run.
        this.getSetter().resetMuxConstraint(signalcount);
    }

    private void postConfigure(boolean oneTransmitter, boolean hasConvSalvo) {
        // Settings are read back from the base rather than taken from configure, so the checks
        // apply to what the generic configuration stored.
        IFullSettingsDataGeneric settings = this.getCurrentSettings();

        // Set always rx mode
        this.getSetter().set_staticParam_pg_rx_override(settings.isAlwaysRxModeEnabled());
        // Set ER switch
        if (hasConvSalvo) {
            // Skipped when all salvoes are PA, leaving conv_er_switch as the buffer already holds
            // it.
            this.getSetter().set_staticParam_conv_er_switch(oneTransmitter);
        }

        if (settings.getSalvoes() != null) {
            for (int salvoIdx = 0; salvoIdx < settings.getSalvoes().size(); salvoIdx++) {
                ISalvoBase salvo = settings.getSalvoes().get(salvoIdx);
                for (int tslotIdx = 0; tslotIdx < salvo.getTimeslotCount(); tslotIdx++) {
                	ITimeslotBase tslot = salvo.getTimeslot(tslotIdx);
                	// Only PA salvoes are checked; timeslots of conventional salvoes are skipped.
                	if (salvo.getTransducerEmission().isPhasedArray()) {
                		// Check if channel sum is consistent looking at real mux constraints
                		int sumActiveChannel = 0;
                		for (int ch : tslot.getReceptionActiveChannels()) {
                			// Channels are mapped to real channels before folding onto 16 mux
                			// entries; for example, real channels 4 and 20 both hit entry 4 and
                			// fail.
                			int computedChannel = salvo.getTransducerReception().getChannelMapping(ch) % 16;
                			int mask = 1 << computedChannel;
                			// The mask restarts at zero for each timeslot, so a clash is reported
                			// only between channels of the same timeslot.
                			if ((sumActiveChannel & mask) != 0) {
                				throw new HALSettingsGeneratorDataInvalidException(
                						"Bad MUX sum active channel configuration (Try to enable two real channels connected on the same mux entry) !");
                			}
                			sumActiveChannel |= mask;
                		}
                	}
                }
            }
        }
    }
}
