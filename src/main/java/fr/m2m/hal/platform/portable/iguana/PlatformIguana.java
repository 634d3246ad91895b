/*
 * Binds the generic second-generation portable platform to Iguana hardware. The constructor gives
 * the superclass a directory name that depends on the hardware revision, an Iguana properties
 * object and the three accepted firmware categories, then rejects unsupported MUX types. Factory
 * overrides build the data provider, the calibration manager and one firmware support object per
 * category. getAcquisitionInformation caches a generator for the last firmware category it was
 * asked about and rebuilds it when the category changes. getIOManager creates its IO wrapper
 * around the data provider on first use.
 */
package fr.m2m.hal.platform.portable.iguana;

import fr.cea.impact.core.LogSettings;
import fr.cea.impact.util.VersionTools;
import fr.hcm.client.IHCMSystem;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.IIOManager;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.identification.HwIdentification;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.PlatformGenericGen2;
import fr.m2m.hal.platform.portable.generic.calibration.IHardwareCalibrationManagerExtended;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.iguana.calibration.IguanaHardwareCalibrationManager;
import fr.m2m.hal.platform.portable.iguana.controller.IguanaDataProvider;
import fr.m2m.hal.platform.portable.iguana.fw.autotest.IguanaFwAutoTestSupport;
import fr.m2m.hal.platform.portable.iguana.fw.standard.IguanaFwStandardSupport;
import fr.m2m.hal.platform.portable.iguana.fw.standard.settings.IguanaFwStandardAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.iguana.fw.tfm.IguanaFwTFMSupport;
import fr.m2m.hal.platform.portable.iguana.fw.tfm.settings.IguanaFwTFMAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Platform Iguana
 */
public class PlatformIguana extends PlatformGenericGen2
{
    /** Firmware category. Used to build 'Acquisition Information' */
    private EnumFirmwareCategory firmwareCategoryForAcquisitionInfo;
    /** 'Acquisition Information' generator */
    private IAcquisitionInformationGenerator acquisitionInformationGenerator;
    /** Lazy instancing define when being consulted */
    private IHALFirmwareProperties fwPropertiesForAcquisitionInfo;
    /** Lazy instancing define when being consulted */
    private IPlatformTools toolsForAcquisitionInfo;

    /**
     * IO Manager
     */
    private IIOManager ioManager;

    /**
     * Constructor
     *
     * @param halLocalRoot     Local root directory of HAL XML package
     * @param calibrationLocalRoot     Local root directory of calibration data
     */
    public PlatformIguana(File halLocalRoot, File calibrationLocalRoot, EnumMuxUS muxUSType, boolean emulation, IHCMSystem hcmSystem)
    {
        // The directory-name and category helpers are static because their results are needed as
        // arguments to super(), before any instance state exists.
        super(halLocalRoot, calibrationLocalRoot, getPlatformDirName(), muxUSType, emulation, new PlatformIguanaProperties(muxUSType, emulation), hcmSystem, getFwCategoriesAvailable());

        // This check runs after super() has already been built with the MUX type. Only 32x128,
        // 64x64 and 64x128 pass; any other value throws HALInternalException.
        if (muxUSType != EnumMuxUS.MUX_32x128 && muxUSType != EnumMuxUS.MUX_64x64 && muxUSType != EnumMuxUS.MUX_64x128)
        {
            throw new HALInternalException("Invalid MUX US type !");
        }
    }
    /**
     * @return a platform name (Iguana or Iguana_Rev#) depending of plaform revision number
     */
    private static String getPlatformDirName(){
        // The revision is read from the hardware identification singleton, so the directory name
        // depends on the connected hardware.
        final int platformRevision = HwIdentification.get().getPlatformRevision();
        String name = "Iguana";
        // Revisions 0 and 1 both keep the plain name. From revision 2 upward a letter counted from
        // 'A' for revision 1 is appended, so revision 2 gives "Iguana_RevB" and revision 3 gives
        // "Iguana_RevC".
        switch (platformRevision) {
            case 0:
                break;
            case 1:
                break;
            default:
                name += "_Rev" + ((char)('A' + platformRevision - 1));
        }
        LogSettings.printLn("Platforme name: " + name);
        return name;
    }
    @Override
    public IDataProvider createDataProvider()
    {
        // The provider receives the absolute path of the HAL root directory and the HCM system
        // handed to the constructor.
        return new IguanaDataProvider(getHalRootFile().getAbsolutePath(), getHCMSystem());
    }

    /** Every software version is accepted. */
    public boolean isSwVersionIdCompatible(final VersionTools.VersionId swVersionId) {
        return true;
    }

    public EnumPlatform getPlatform()
    {
        // The emulation flag picks the EMU variant, using the same rule as
        // PlatformIguanaProperties.getPlatform.
        return isEmulationMode() ? EnumPlatform.IGUANA_EMU : EnumPlatform.IGUANA;
    }
    /**
     * @return the firmware categories valid for the current platform
     */
    private static List<EnumFirmwareCategory> getFwCategoriesAvailable(){
        // Arrays.asList returns a fixed-size list. The order here is not the index used by
        // getCategoryIndex.
        return Arrays.asList(EnumFirmwareCategory.STANDARD,
                             EnumFirmwareCategory.TFM,
                             EnumFirmwareCategory.AUTOTEST);
    }
    @Override
    public int getCategoryIndex(EnumFirmwareCategory category) {
        int res;
        // The indices are fixed values, not positions in the category list: AUTOTEST is 0,
        // STANDARD is 2 and TFM is 4. Any other category throws HALInvalidValueException, and a
        // null category makes the enum switch throw NullPointerException.
        switch (category) {
            case STANDARD:
                res=2;
                break;
            case TFM:
                res=4;
                break;
            case AUTOTEST:
                res = 0;
                break;
            default:
                throw new HALInvalidValueException("Unhandled firmware category: " + category);
        }
        return res;
    }



    @Override
    public IHardwareCalibrationManagerExtended createHardwareCalibrationManager(IDataProvider dataProvider, IPlatformProperties platformProperties)
    {
        // The calibration manager is rooted at the default calibration root file and reads through
        // the given data provider.
        return new IguanaHardwareCalibrationManager(dataProvider, platformProperties, getDefaultCalibrationRootFile());
    }
    @Override
    public IFirmwareGenericSupport createGekkoFWSupport(EnumFirmwareCategory type, boolean emulation, File file, ISettingsAjuster ajuster, IDataProvider dataProvider)
    {
        // STANDARD and TFM support objects receive this platform, the calibration manager and the
        // FIR computer. AUTOTEST receives only the file, data provider, properties and emulation
        // flag. Any other category throws.
        switch (type)
        {
            case STANDARD: return new IguanaFwStandardSupport(file, this, dataProvider, getProperties(), emulation, getCalibrationManager(), getFIRComputer());
            case TFM: return new IguanaFwTFMSupport(file, this, dataProvider, getProperties(), emulation, getCalibrationManager(), getFIRComputer());
            case AUTOTEST: return new IguanaFwAutoTestSupport(file, dataProvider, getProperties(),emulation);
            default: throw new HALInvalidValueException("Firmware category", type.toString());
        }
    }

    public IAcquisitionInformation getAcquisitionInformation(final EnumFirmwareCategory fwCategory, final IFullSettingsData settings)
    {
        // On the first call the stored category is null, so any non-null category triggers this
        // reset. A category change clears every cached object so that a generator built for the
        // previous category is never reused.
        if (fwCategory != firmwareCategoryForAcquisitionInfo)
        {
            firmwareCategoryForAcquisitionInfo = fwCategory;
            acquisitionInformationGenerator = null;
            fwPropertiesForAcquisitionInfo = null;
            toolsForAcquisitionInfo = null;
        }
        // AUTOTEST has no case and falls through to the final throw. Because the category has
        // already been stored, repeated AUTOTEST calls skip the reset and throw again.
        switch(firmwareCategoryForAcquisitionInfo)
        {
            case STANDARD:
                if (acquisitionInformationGenerator == null)
                {
                    // The firmware directory is resolved under platformRoot. The generator built
                    // here is kept until a different category is requested, so later STANDARD
                    // calls only reuse it.
                    File fwRootFile = new File(platformRoot, createFWDirName( fwCategory));
                    acquisitionInformationGenerator = new IguanaFwStandardAcquisitionInformationGenerator(getProperties(),
                                                                                                     fwRootFile,
                                                                                                     IguanaFwStandardSupport.createFwProperties(fwRootFile),
                                                                                                     IguanaFwStandardSupport.createPlatformTools(false, getProperties(), getFIRComputer()));
                }
                return acquisitionInformationGenerator.getAcquisitionInformation(settings);
            case TFM:
                if (acquisitionInformationGenerator == null)
                {
                    File fwRootFile = new File(platformRoot, createFWDirName( fwCategory));
                    acquisitionInformationGenerator = new IguanaFwTFMAcquisitionInformationGenerator(getProperties(),
                                                                                                     fwRootFile,
                                                                                                     IguanaFwTFMSupport.createFwProperties(fwRootFile),
                                                                                                     IguanaFwTFMSupport.createPlatformTools(false, getProperties(), getFIRComputer()));
                }
                // TFM requires the settings to be an IFullSettingsDataGeneric, otherwise the cast
                // throws ClassCastException. The settings are then rebuilt with the emission
                // decimator before they reach the generator.
                IFullSettingsDataGeneric settingsGeneric = (IFullSettingsDataGeneric)settings;
                return acquisitionInformationGenerator.getAcquisitionInformation(GekkoGenericFwTFMSettingsGenerator.createSettingsWithEmissionDecimator(settingsGeneric));
        }
        // Reached for any category without a generator case, for example AUTOTEST.
        throw new HALInvalidValueException("Firmware category", fwCategory.toString());
    }

    public IIOManager getIOManager()
    {
        // The manager is created on the first call from whatever getDataProvider returns at that
        // moment, and the same instance is returned afterwards. There is no synchronization.
        if (ioManager == null)
        {
            ioManager = new PlatformIguanaIOManager(getDataProvider());
        }
        return ioManager;
    }
}
