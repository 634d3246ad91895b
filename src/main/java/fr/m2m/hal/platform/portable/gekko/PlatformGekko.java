/*
 * Builds the Gekko portable platform on the generic first-generation base. It accepts only the
 * 64x64 multiplexer, supplies the Gekko data provider, calibration manager and firmware support
 * objects, and maps firmware categories to fixed indices. It also computes acquisition information
 * through a generator cached in two fields. That generator is dropped whenever the requested
 * category changes and rebuilt lazily on the next call, so consecutive calls with the same
 * category reuse it. Software compatibility is judged against a minimum version that depends on
 * the CPU revision from hardware identification.
 */
package fr.m2m.hal.platform.portable.gekko;

import fr.cea.impact.util.VersionTools;
import fr.hcm.client.IHCMSystem;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.identification.HwIdentification;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.calibration.GekkoHardwareCalibrationManager;
import fr.m2m.hal.platform.portable.gekko.controller.GekkoDataProvider;
import fr.m2m.hal.platform.portable.gekko.fw.atfm.GekkoFwATFMSupport;
import fr.m2m.hal.platform.portable.gekko.fw.standard.GekkoFirmwareStandardSupport;
import fr.m2m.hal.platform.portable.gekko.fw.standard.settings.GekkoNormalFwStandardAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.GekkoNormalFwTFMSupport;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.settings.GekkoNormalFwTFMAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.PlatformGenericGen1;
import fr.m2m.hal.platform.portable.generic.calibration.IHardwareCalibrationManagerExtended;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.atfm.settings.GekkoGenericFwATFMAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class PlatformGekko extends PlatformGenericGen1 {
    /**
     * Category the cached generator was built for; it starts null and is overwritten whenever a
     * different category is requested.
     */
    private EnumFirmwareCategory firmwareCategoryForAcquisitionInfo;
    /**
     * Built lazily in getAcquisitionInformation and valid only for
     * firmwareCategoryForAcquisitionInfo; null means it must be rebuilt before use.
     */
    private IAcquisitionInformationGenerator acquisitionInformationGenerator;

    public PlatformGekko(File halRootFile, File calibrationRootFile, EnumMuxUS muxUs, boolean emulationMode, IHCMSystem hcmSystem) {
        // Java requires the super call first, so the base class and the properties object see
        // muxUs before it is checked below. The category list comes from a static method because
        // no instance state is usable before super returns.
        super(halRootFile, calibrationRootFile, "Gekko", muxUs, emulationMode, new PlatformGekkoNormalProperties(emulationMode, muxUs), hcmSystem, getFwCategoriesAvailable());

        // Any multiplexer other than 64x64 aborts construction with an internal exception.
        if (muxUs != EnumMuxUS.MUX_64x64) {
            throw new HALInternalException("Invalid MUX US type !");
        }
    }

    @Override
    public IDataProvider createDataProvider() {
        // The provider is given the absolute path of the HAL root directory.
        return new GekkoDataProvider(getHalRootFile().getAbsolutePath());
    }

    /**
     * The 3.1 branch is judged by hotfix alone and skips the CPU revision check, so 3.1 hotfix 12
     * is rejected even on revision 0. Every other version is compared by numeric id against a
     * per-revision threshold.
     */
    public boolean isSwVersionIdCompatible(VersionTools.VersionId id) {
        // 3.1 versions are accepted from hotfix 13
        if (id.getMajor() == 3 && id.getMinor() == 1) {
            return id.getHotfix() >= 13;
        }

        // Minimum version depends on the CPU revision
        switch (HwIdentification.get().getCPURevision()) {
            // Revisions 0 to 2 have no minimum and accept any version outside the 3.1 branch.
            case 0:
            case 1:
            case 2:
                return true;
            case 3:
                // Thresholds are compared as the numeric ids VersionTools gives for these strings,
                // so ordering follows that numbering; revision 3 needs at least 4.0.2 b5.
                return id.getId() >= VersionTools.getSoftwareVersionId("4.0.2 b5").getId();
            case 4:
                return id.getId() >= VersionTools.getSoftwareVersionId("4.0.3 b2").getId();
            // Any other revision value, including ones above 4, falls back to the highest
            // threshold, 4.0.4 b3.
            default:
                return id.getId() >= VersionTools.getSoftwareVersionId("4.0.4 b3").getId();
        }
    }

    public EnumPlatform getPlatform() {
        // Same emulation rule as PlatformGekkoNormalProperties.getPlatform, so both report the
        // same platform id.
        return isEmulationMode() ? EnumPlatform.GEKKO_EMU : EnumPlatform.GEKKO;
    }

    /**
     * Arrays.asList returns a fixed-size list in the order STANDARD, TFM, ATFM, which is passed to
     * the base constructor.
     */
    private static List<EnumFirmwareCategory> getFwCategoriesAvailable() {
        return Arrays.asList(EnumFirmwareCategory.STANDARD, EnumFirmwareCategory.TFM, EnumFirmwareCategory.ATFM);
    }

    @Override
    public int getCategoryIndex(EnumFirmwareCategory res) {
        // Indices do not follow list order: ATFM 1, STANDARD 2, TFM 4. Any other category, TFM_HR
        // included, throws HALInvalidValueException.
        switch (res) {
            case STANDARD:
                return 2;
            case TFM:
                return 4;
            case ATFM:
                return 1;
            default:
                throw new HALInvalidValueException("Unhandled firmware category: " + res);
        }
    }

    @Override
    public IHardwareCalibrationManagerExtended createHardwareCalibrationManager(IDataProvider dataProvider, IPlatformProperties props) {
        return new GekkoHardwareCalibrationManager(dataProvider, props, getDefaultCalibrationRootFile());
    }

    @Override
    public IFirmwareGenericSupport createGekkoFWSupport(EnumFirmwareCategory fwCategory, boolean emulationMode, File root, ISettingsAjuster settingsAjuster,
            IDataProvider dp) {
        // ATFM support is built without the calibration manager, unlike TFM and STANDARD; any
        // category other than these three throws.
        switch (fwCategory) {
            case ATFM:
                return new GekkoFwATFMSupport(root, settingsAjuster, dp, getProperties(), emulationMode, getFIRComputer());
            case TFM:
                return new GekkoNormalFwTFMSupport(root, settingsAjuster, dp, getProperties(), emulationMode, getCalibrationManager(), getFIRComputer());
            case STANDARD:
                return new GekkoFirmwareStandardSupport(root, settingsAjuster, dp, getProperties(), emulationMode, getCalibrationManager(), getFIRComputer());
            default:
                throw new HALInvalidValueException("Firmware category", fwCategory.toString());
        }
    }

    public IAcquisitionInformation getAcquisitionInformation(EnumFirmwareCategory firmwareCategoryForAcquisitionInfo, IFullSettingsData settings) {
        // A category change discards the cached generator, so a generator built for one category
        // is never reused for another. If the field is still null and null is passed, no reset
        // happens and the switch below throws a NullPointerException.
        if (firmwareCategoryForAcquisitionInfo != this.firmwareCategoryForAcquisitionInfo) {
            this.firmwareCategoryForAcquisitionInfo = firmwareCategoryForAcquisitionInfo;
            acquisitionInformationGenerator = null;
        }
        IAcquisitionInformation acqInformation;
        IPlatformTools platformTools;
        IFullSettingsData settingsCpy;

        // Switches on the field, which equals the argument at this point.
        switch (this.firmwareCategoryForAcquisitionInfo) {
            case ATFM:
                if (acquisitionInformationGenerator == null) {
                    // The firmware directory is resolved under platformRoot using the directory
                    // name for the requested category.
                    File fwRootWithDirName = new File(platformRoot, createFWDirName(firmwareCategoryForAcquisitionInfo));
                    platformTools = GekkoFwATFMSupport.createPlatformTools(false, getProperties(), getFIRComputer());
                    IGenericFwATFMProperties fwProperties = GekkoFwATFMSupport.createFwProperties(fwRootWithDirName);
                    acquisitionInformationGenerator = new GekkoGenericFwATFMAcquisitionInformationGenerator(getProperties(), fwProperties, platformTools);
                }
                acqInformation = acquisitionInformationGenerator.getAcquisitionInformation(settings);
                break;
            case STANDARD:
                if (acquisitionInformationGenerator == null) {
                    File fwRootWithDirName = new File(platformRoot, createFWDirName(firmwareCategoryForAcquisitionInfo));
                    platformTools = GekkoFirmwareStandardSupport.createPlatformTools(false, getProperties(), getFIRComputer());
                    IGekkoGenericFwStandardProperties fwProperties = GekkoFirmwareStandardSupport.createFwProperties(fwRootWithDirName);
                    acquisitionInformationGenerator = new GekkoNormalFwStandardAcquisitionInformationGenerator(getProperties(), fwRootWithDirName, fwProperties,
                            platformTools);
                }
                acqInformation = acquisitionInformationGenerator.getAcquisitionInformation(settings);
                break;
            case TFM:
            // TFM and TFM_HR build the same generator class, but the directory name comes from the
            // actual category, and alternating between the two rebuilds the generator each time
            // because the stored category changes.
            case TFM_HR:
                if (acquisitionInformationGenerator == null) {
                    File fwRootWithDirName = new File(platformRoot, createFWDirName(firmwareCategoryForAcquisitionInfo));
                    platformTools = GekkoNormalFwTFMSupport.createPlatformTools(false, getProperties(), getFIRComputer());
                    IHALFirmwareProperties fwProperties = GekkoNormalFwTFMSupport.createFwProperties(fwRootWithDirName);
                    acquisitionInformationGenerator = new GekkoNormalFwTFMAcquisitionInformationGenerator(getProperties(), fwRootWithDirName, fwProperties,
                            platformTools);
                }
                // Only this branch transforms the settings: the generator receives the object
                // returned by createSettingsWithEmissionDecimator instead of the caller's
                // settings. The cast throws ClassCastException unless settings implement
                // IFullSettingsDataGeneric.
                settingsCpy = GekkoGenericFwTFMSettingsGenerator.createSettingsWithEmissionDecimator((IFullSettingsDataGeneric) settings);
                acqInformation = acquisitionInformationGenerator.getAcquisitionInformation(settingsCpy);
                break;
            default:
                // Categories other than ATFM, STANDARD, TFM and TFM_HR end here with an internal
                // exception.
                throw new HALInternalException("Unknown firmware category");
        }
        return acqInformation;
    }
}
