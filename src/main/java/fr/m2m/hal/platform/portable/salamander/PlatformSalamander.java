/*
 * Salamander platform entry point. The constructor accepts only three multiplexer layouts, and
 * factory methods build the data provider, the calibration manager and the firmware support for
 * the STANDARD, TFM and ATFM categories. Software compatibility is decided by the version number
 * and, outside the 3.1 line, by the CPU revision. Acquisition information is produced by one
 * generator per firmware category. That generator is cached and rebuilt only when the requested
 * category changes.
 */
package fr.m2m.hal.platform.portable.salamander;

import fr.cea.impact.util.VersionTools;
import fr.hcm.client.IHCMSystem;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.identification.HwIdentification;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.PlatformGenericGen1;
import fr.m2m.hal.platform.portable.generic.calibration.IHardwareCalibrationManagerExtended;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.atfm.settings.GekkoGenericFwATFMAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.calibration.SalamanderHardwareCalibrationManager;
import fr.m2m.hal.platform.portable.salamander.controller.SalamanderDataProvider;
import fr.m2m.hal.platform.portable.salamander.fw.atfm.SalamanderFwATFMSupport;
import fr.m2m.hal.platform.portable.salamander.fw.standard.SalamanderFirmwareStandardSupport;
import fr.m2m.hal.platform.portable.salamander.fw.standard.settings.SalamanderFwStandardAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.salamander.fw.tfm.SalamanderFwTFMSupport;
import fr.m2m.hal.platform.portable.salamander.fw.tfm.settings.SalamanderFwTFMAcquisitionInformationGenerator;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class PlatformSalamander extends PlatformGenericGen1
{

  /**
   * Constructor
   * 
   * @param platformRootFile the platform root file
   * @param calibrationRootFile the calibration root file
   * @param muxType the mux US type
   * @param emulationMode the emulation mode flag
   * @param hcmSystem the HCM system
   */
  public PlatformSalamander(File platformRootFile, File calibrationRootFile, EnumMuxUS muxType, boolean emulationMode, IHCMSystem hcmSystem)
  {
    // The properties object gets the same mux type and emulation flag. The parent constructor runs
    // before the mux check below, so an invalid mux is rejected only after it.
    super(platformRootFile, calibrationRootFile, "Salamander", muxType, emulationMode, new PlatformSalamanderProperties(muxType, emulationMode), hcmSystem,
        getFwCategoriesAvailable());

    // Any mux type other than 32x128, 64x64 or 64x128 aborts construction.
    if (muxType != EnumMuxUS.MUX_32x128 && muxType != EnumMuxUS.MUX_64x64 && muxType != EnumMuxUS.MUX_64x128)
    {
      throw new HALInternalException("Invalid MUX US type !");
    }
  }

  @Override
  public IDataProvider createDataProvider()
  {
    // The provider is built from the absolute path of the HAL root and the HCM system.
    return new SalamanderDataProvider(getHalRootFile().getAbsolutePath(), getHCMSystem());
  }

  public boolean isSwVersionIdCompatible(VersionTools.VersionId swVersionId)
  {
    boolean result = false;

    // In the 3.1 line, only hotfix 13 or later is accepted: 3.1.12 fails and 3.1.13 passes,
    // whatever the CPU revision.
    if (swVersionId.getMajor() == 3 && swVersionId.getMinor() == 1)
    {
      result = swVersionId.getHotfix() >= 13;
    }
    else
    {
      // Outside 3.1, the minimum version depends on the CPU revision reported by the hardware
      // identification singleton.
      switch (HwIdentification.get().getCPURevision())
      {
        case 0:
        // Revisions 0 to 3 accept any software version.
        case 1:
        case 2:
        case 3:
          result = true;
          break;
        case 4:
          // Versions are compared by their numeric ids, with the minimum build parsed from its
          // version string on each call.
          result = swVersionId.getId() >= VersionTools.getSoftwareVersionId("4.0.2 b5").getId();
          break;
        case 5:
          result = swVersionId.getId() >= VersionTools.getSoftwareVersionId("4.0.3 b2").getId();
          break;
        case 6:
        // Revision 6 and any revision not listed, including higher or negative ones, use the
        // highest threshold.
        default:
          result = swVersionId.getId() >= VersionTools.getSoftwareVersionId("4.0.4 b3").getId();
          break;
      }
    }

    return result;
  }

  public EnumPlatform getPlatform()
  {
    return isEmulationMode() ? EnumPlatform.SALAMANDER_EMU : EnumPlatform.SALAMANDER;
  }

  private static List<EnumFirmwareCategory> getFwCategoriesAvailable()
  {
    // Lists the three categories passed to the parent constructor as available on this platform.
    return Arrays.asList(EnumFirmwareCategory.STANDARD, EnumFirmwareCategory.TFM, EnumFirmwareCategory.ATFM);
  }

  @Override
  public int getCategoryIndex(EnumFirmwareCategory firmwareCategory)
  {
    int result;

    // Each supported category maps to a distinct power of two; any other category, TFM_HR
    // included, throws.
    switch (firmwareCategory)
    {
      case ATFM:
        result = 1;
        break;

      case STANDARD:
        result = 2;
        break;

      case TFM:
        result = 4;
        break;

      default:
        throw new HALInvalidValueException("Unhandled firmware category: " + firmwareCategory);
    }

    return result;
  }

  @Override
  public IHardwareCalibrationManagerExtended createHardwareCalibrationManager(IDataProvider dataProvider, IPlatformProperties platformProperties)
  {
    return new SalamanderHardwareCalibrationManager(dataProvider, platformProperties, getDefaultCalibrationRootFile());
  }

  @Override
  public IFirmwareGenericSupport createGekkoFWSupport(EnumFirmwareCategory fwCategory, boolean emulationMode, File platformRoot,
      ISettingsAjuster settingsAjuster, IDataProvider dataProvider)
  {
    IFirmwareGenericSupport result = null;

    // Every support gets the platform root, settings adjuster, data provider, properties,
    // emulation flag and FIR computer; STANDARD and TFM also get the calibration manager.
    switch (fwCategory)
    {
      case ATFM:
        result = new SalamanderFwATFMSupport(platformRoot, settingsAjuster, dataProvider, getProperties(), emulationMode, getFIRComputer());
        break;

      case STANDARD:
        result = new SalamanderFirmwareStandardSupport(platformRoot, settingsAjuster, dataProvider, getProperties(), emulationMode, getCalibrationManager(),
            getFIRComputer());
        break;

      case TFM:
        result = new SalamanderFwTFMSupport(platformRoot, settingsAjuster, dataProvider, getProperties(), emulationMode, getCalibrationManager(), getFIRComputer());
        break;

      default:
        // Categories other than ATFM, STANDARD and TFM are rejected here, TFM_HR included.
        throw new HALInvalidValueException("Firmware category", fwCategory.toString());
    }

    return result;
  }

  /**
   * Together these fields cache the generator built for the last requested category, so that
   * repeated calls for the same category reuse it.
   */
  private EnumFirmwareCategory firmwareCategoryForAcquisitionInfo;
  private IAcquisitionInformationGenerator acquisitionInformationGenerator;

  public IAcquisitionInformation getAcquisitionInformation(EnumFirmwareCategory firmwareCategory, IFullSettingsData settingsData)
  {
    // A change of category clears the cached generator so the matching branch rebuilds it; calls
    // with the same category reuse it even when the settings differ.
    if (firmwareCategory != firmwareCategoryForAcquisitionInfo)
    {
      firmwareCategoryForAcquisitionInfo = firmwareCategory;
      acquisitionInformationGenerator = null;
    }

    switch (firmwareCategoryForAcquisitionInfo)
    {
      case ATFM:
        if (acquisitionInformationGenerator == null)
        {
          // The firmware directory is resolved under the platform root from the category name. The
          // platform tools used only for acquisition information are always created with emulation
          // off.
          File fwDirFile = new File(platformRoot, createFWDirName(firmwareCategory));
          IPlatformTools platformToolsForACQInfo = SalamanderFwATFMSupport.createPlatformTools(false, getProperties(), getFIRComputer());
          IGenericFwATFMProperties fwPropertiesForACQInfo = SalamanderFwATFMSupport.createFwProperties(fwDirFile);
          acquisitionInformationGenerator = new GekkoGenericFwATFMAcquisitionInformationGenerator(getProperties(), fwPropertiesForACQInfo, platformToolsForACQInfo);
        }
        return acquisitionInformationGenerator.getAcquisitionInformation(settingsData);

      case STANDARD:
        if (acquisitionInformationGenerator == null)
        {
          File fwDirFile = new File(platformRoot, createFWDirName(firmwareCategory));
          acquisitionInformationGenerator = new SalamanderFwStandardAcquisitionInformationGenerator(getProperties(), fwDirFile,
              SalamanderFirmwareStandardSupport.createFwProperties(fwDirFile),
              SalamanderFirmwareStandardSupport.createPlatformTools(false, getProperties(), getFIRComputer()));
        }
        return acquisitionInformationGenerator.getAcquisitionInformation(settingsData);

      case TFM:
      // TFM_HR shares the TFM generator here, although getCategoryIndex and createGekkoFWSupport
      // reject it.
      case TFM_HR:
        if (acquisitionInformationGenerator == null)
        {
          File fwDirFile = new File(platformRoot, createFWDirName(firmwareCategory));
          acquisitionInformationGenerator = new SalamanderFwTFMAcquisitionInformationGenerator(getProperties(), fwDirFile,
              SalamanderFwTFMSupport.createFwProperties(fwDirFile), SalamanderFwTFMSupport.createPlatformTools(false, getProperties(), getFIRComputer()));
        }
        // The settings must implement IFullSettingsDataGeneric, or the cast fails; the generator
        // receives a derived settings object with an emission decimator, not the caller's
        // settings.
        IFullSettingsDataGeneric settingsDataGen = GekkoGenericFwTFMSettingsGenerator.createSettingsWithEmissionDecimator((IFullSettingsDataGeneric)settingsData);

        return acquisitionInformationGenerator.getAcquisitionInformation(settingsDataGen);

      default:
        throw new HALInternalException("Unknown firmware category");
    }
  }
}
