/*
 * Builds the Mantis portable platform on top of the generic first-generation platform. It accepts
 * only the 16x64 MUX and supplies the Mantis data provider, calibration manager and firmware
 * supports for the standard and TFM categories. It also decides which software versions the
 * hardware accepts, based on the CPU revision. Acquisition information comes from a generator that
 * is cached along with its firmware category, and this pair is state shared across calls to
 * getAcquisitionInformation.
 */
package fr.m2m.hal.platform.portable.mantis;

import fr.cea.impact.util.VersionTools;
import fr.hcm.client.IHCMSystem;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.identification.HwIdentification;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.PlatformGenericGen1;
import fr.m2m.hal.platform.portable.generic.calibration.IHardwareCalibrationManagerExtended;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.overwritter.FullSettingsDataTFMMuxOverwritter;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.mantis.calibration.MantisHardwareCalibrationManager;
import fr.m2m.hal.platform.portable.mantis.controller.MantisDataProvider;
import fr.m2m.hal.platform.portable.mantis.fw.standard.MantisFwStandardSupport;
import fr.m2m.hal.platform.portable.mantis.fw.standard.settings.MantisFwStandardAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.mantis.fw.tfm.MantisFwTFMSupport;
import fr.m2m.hal.platform.portable.mantis.fw.tfm.settings.MantisFwTFMAcquisitionInformationGenerator;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 
 *         Platform Mantis with the MUX 16x64 US.
 */
public class PlatformMantis extends PlatformGenericGen1
{
	/** Firmware category to configure acquisition information generator */
	private EnumFirmwareCategory firmwareCategoryForAcquisitionInfo;
	/** Acquisition Information generator */
	private IAcquisitionInformationGenerator acquisitionInformationGenerator;

	/**
	 * Constructor
	 * 
	 * @param halRootFile
	 *            hal root configuration file
	 * @param calibrationFilesRootPath
	 *            hal calibration files root path
	 * @param muxUSType
	 *            Mux US type
	 * @param emuMode
	 *            set to true if in emulation mode
	 * @param hcmSystem
	 *            HCM system
	 */
	public PlatformMantis(final File halRootFile, final File calibrationFilesRootPath, final EnumMuxUS muxUSType,
	        final boolean emuMode, final IHCMSystem hcmSystem)
	{
		// The MUX check can only run after super(), so the base platform, including the Mantis
		// properties built from the same emulation flag and MUX type, is already constructed when
		// an invalid MUX is rejected.
		super(halRootFile, calibrationFilesRootPath, "Mantis", muxUSType, emuMode, new PlatformMantisProperties(
		        emuMode, muxUSType), hcmSystem, getFwCategoriesAvailable());
		// Any MUX type other than MUX_16x64, including null, ends construction with a
		// HALInternalException.
		if (muxUSType != EnumMuxUS.MUX_16x64)
		{
			throw new HALInternalException("Invalid MUX US type !");
		}
	}

	@Override
	public IDataProvider createDataProvider()
	{
		return new MantisDataProvider(this.getHalRootFile().getAbsolutePath());
	}

	/**
	 * Version 3.1 is judged on its hotfix alone, and every other version on the CPU revision
	 * reported by HwIdentification.
	 */
	public boolean isSwVersionIdCompatible(final VersionTools.VersionId versionId)
	{
		boolean ret = false;
		// A 3.1 version never reaches the CPU revision check, so 3.1 with hotfix 12 returns false
		// even on a revision 0 board.
		if (versionId.getMajor() == 3 && versionId.getMinor() == 1)
		{
			if (versionId.getHotfix() >= 13)
			{
				ret = true;
			}
		}
		else
		{
			// Revisions 0 to 3 accept any version, and later revisions require a minimum build
			// that rises with the revision; revisions above 5 share the last threshold.
			switch (HwIdentification.get().getCPURevision())
			{
				case 0:
				case 1:
				case 2:
				case 3:
					// Standard min version of software :
					return true;

				case 4:
					// Compares the numeric ids that VersionTools derives from the caller's version
					// and from the reference version string.
					ret = versionId.getId() >= VersionTools.getSoftwareVersionId("4.0.2 b5").getId();
					break;
				case 5:
					ret = versionId.getId() >= VersionTools.getSoftwareVersionId("4.0.3 b2").getId();
					break;
				default:
					ret = versionId.getId() >= VersionTools.getSoftwareVersionId("4.0.4 b3").getId();
					break;
			}
		}
		return (ret);

	}

	/**
	 * @return supported FW categories
	 */
	private static List<EnumFirmwareCategory> getFwCategoriesAvailable()
	{
		// Standard and TFM
		return Arrays.asList(EnumFirmwareCategory.STANDARD, EnumFirmwareCategory.TFM);
	}

	/**
	 * Maps a firmware category to this platform's index: STANDARD gives 2, TFM gives 3 and ATFM
	 * gives 1. Any other category throws HALInvalidValueException.
	 */
	@Override
	public int getCategoryIndex(final EnumFirmwareCategory type)
	{
		int res = 0;

		switch (type)
		{
			case STANDARD:
				res = 2;
				break;
			case TFM:
				res = 3;
				break;
			case ATFM:
				res = 1;
				break;
			default:
				throw new HALInvalidValueException("Unhandled firmware category: " + type);
		}
		return res;
	}

	public EnumPlatform getPlatform()
	{
		// Emulation mode selects MANTIS_EMU and hardware selects MANTIS, matching
		// PlatformMantisProperties.getPlatform.
		return (isEmulationMode()) ? EnumPlatform.MANTIS_EMU : EnumPlatform.MANTIS;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.m2m.hal.platform.portable.generic.PlatformGenericGen1#createHardwareCalibrationManager
	 * (fr.m2m.hal.platform.portable.lowlevel.IDataProvider,
	 * fr.m2m.hal.platform.IPlatformProperties)
	 */
	@Override
	public IHardwareCalibrationManagerExtended createHardwareCalibrationManager(
	        final IDataProvider lowLevelDataProvider, final IPlatformProperties props)
	{
		// Calibration data is rooted at the base class's default calibration root file, not at the
		// constructor's calibrationFilesRootPath argument.
		return new MantisHardwareCalibrationManager(lowLevelDataProvider, props, this.getDefaultCalibrationRootFile());
	}

	/**
	 * @return newly instantiated Gekko FW support.
	 */
	@Override
	public IFirmwareGenericSupport createGekkoFWSupport(final EnumFirmwareCategory category,
	        final boolean useEmulation, final File firmwareRootFile, final ISettingsAjuster settingsAdjuster,
	        final IDataProvider lowLevelDataProvider)
	{
		// Both supports take the same arguments. They read the properties, calibration manager and
		// FIR computer from the base class at the moment they are created.
		IFirmwareGenericSupport support = null;

		switch (category)
		{
			case STANDARD:
				support = new MantisFwStandardSupport(firmwareRootFile, settingsAdjuster, lowLevelDataProvider,
				        this.getProperties(), useEmulation, this.getCalibrationManager(), this.getFIRComputer());
				break;
			case TFM:
				support = new MantisFwTFMSupport(firmwareRootFile, settingsAdjuster, lowLevelDataProvider,
				        this.getProperties(), useEmulation, this.getCalibrationManager(), this.getFIRComputer());
				break;
			default:
				// Only STANDARD and TFM, the categories listed by getFwCategoriesAvailable, get a
				// support; any other category throws.
				throw new HALInvalidValueException("Firmware category", category.toString());
		}
		return support;
	}

	public IAcquisitionInformation getAcquisitionInformation(
	        final EnumFirmwareCategory categoryOfAcquisitionInformationFirmware,
	        final IFullSettingsData requestInfoSettingsData)
	{
		// The cached generator only fits the category it was built for. When the category changes,
		// the generator is dropped so that the switch below rebuilds it, and calls that keep the
		// same category reuse it.
		if (categoryOfAcquisitionInformationFirmware != this.firmwareCategoryForAcquisitionInfo)
		{
			// set category and reset generator
			this.firmwareCategoryForAcquisitionInfo = categoryOfAcquisitionInformationFirmware;
			this.acquisitionInformationGenerator = null;
		}
		IFullSettingsData requestInfoSettingsDataToUse = requestInfoSettingsData;
		// A null category that matches the initial null field passes the check above and fails
		// here with a NullPointerException.
		switch (this.firmwareCategoryForAcquisitionInfo)
		{
			case STANDARD:
				if (this.acquisitionInformationGenerator == null)
				{
					// create generator
					final File fwRootFile = new File(this.platformRoot,
					        createFWDirName(categoryOfAcquisitionInformationFirmware));
					// The generator is built from the firmware directory under platformRoot that
					// createFWDirName gives for this category, together with firmware properties
					// and platform tools from the standard support's static factories.
					this.acquisitionInformationGenerator = new MantisFwStandardAcquisitionInformationGenerator(
					        this.getProperties(), fwRootFile, MantisFwStandardSupport.createFwProperties(fwRootFile),
					        MantisFwStandardSupport.createPlatformTools(false, this.getProperties(), this
					                .getFIRComputer()));
				}
				break;
			case TFM:
				if (this.acquisitionInformationGenerator == null)
				{
					// create generator
					final File fwRootFile = new File(this.platformRoot,
					        createFWDirName(categoryOfAcquisitionInformationFirmware));
					// The TFM generator is built in the same way, with the TFM support's static
					// factories in place of the standard ones.
					this.acquisitionInformationGenerator = new MantisFwTFMAcquisitionInformationGenerator(
					        this.getProperties(), fwRootFile, MantisFwTFMSupport.createFwProperties(fwRootFile),
					        MantisFwTFMSupport.createPlatformTools(false, this.getProperties(), this.getFIRComputer()));
				}
				// TFM only: adapt the settings to the MUX reception channel counts
				final FullSettingsDataTFMMuxOverwritter fullSettingsDataTFMMuxOverwritter = new FullSettingsDataTFMMuxOverwritter(
				        GekkoGenericFwTFMSettingsGenerator
				                .createSettingsWithEmissionDecimator((IFullSettingsDataGeneric) requestInfoSettingsDataToUse),
				        this.getProperties().getCountOfMUXPAChannelReceptionMax(), this.getProperties()
				                .getCountOfPAChannelReceptionMax());
				// The cast above requires TFM requests to pass IFullSettingsDataGeneric settings.
				// The generator then reads this wrapper, capped to the platform's MUX and PA
				// reception channel maxima, instead of the caller's settings, and a new wrapper is
				// built on every TFM call.
				requestInfoSettingsDataToUse = fullSettingsDataTFMMuxOverwritter;
				break;
			default:
				// The category field has already been updated and the generator cleared when this
				// throws, so the next call rebuilds from that state.
				throw new HALInvalidValueException("Firmware category", categoryOfAcquisitionInformationFirmware
				        .toString());
		}
		return this.acquisitionInformationGenerator.getAcquisitionInformation(requestInfoSettingsDataToUse);
	}
}
