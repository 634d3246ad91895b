/*
 * Turns full settings into the buffer sent to the hardware and validates settings before use.
 * configure stores the settings, resets the setter's buffer to defaults sized by the subclass's
 * timeslot count, then writes the frame version and the frame block layout taken from the firmware
 * frame-size calculator. The check methods compute acquisition information and reject frames
 * larger than the data provider allows, PRF above the salvo maximum and pulse widths outside
 * platform limits; partial checks first merge the partial settings over the full ones. Export and
 * setting-limit queries are forwarded to the setter, which must have been configured first.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.ISalvoAcquisitionInformation;
import fr.m2m.hal.exceptions.HALExportSettingsException;
import fr.m2m.hal.exceptions.HALInvalidPRFException;
import fr.m2m.hal.exceptions.HALInvalidValueRangeException;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.exceptions.HALTooManyData;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.BufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.GroupGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkBlockSelectSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFMCSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameIdSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameSizeSetter;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.implementations.agregator.FullSettingsDataGenericAgregator;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;

import java.io.File;
import java.util.List;

/**
 * Base class for the generators of the settings sent to the HW device.
 */
public abstract class AGenericFwGenericSettingsGenerator<S extends IGenericFwGenericSettingsBufferWriter & IChunkFrameIdSetter & IChunkFrameSizeSetter & IChunkFMCSetter & IChunkBlockSelectSetter, FwProperties extends IHALFirmwareProperties, PlatformProperties extends IPlatformProperties> implements ISettingsGeneratorPortable {

  /**
   * Creates a settings object based on the given groups files.
   * 
   * @param groupsFile
   *            the GroupFile to load
   * @param reverseGroups
   *            the reverse groups file
   * @return a new BufferMapperSupport object
   */
  public static BufferMapperSupport createBufferMapperSupport(final File groupsFile, final File reverseGroups) {
    // The group generator is built from the groups file and the reverse-groups file, and the
    // mapper uses it to lay out parameters in the buffer.
    return new BufferMapperSupport(new GroupGenerator(groupsFile, reverseGroups));
  }

  private final IAcquisitionInformationGenerator acquisitionInformationGenerator;
  private final S setter;
  private final FwProperties properties;
  private final PlatformProperties platformProperties;
  public final IPlatformTools tools;

  private final IDataProvider dataProvider;
  

  public AGenericFwGenericSettingsGenerator(final IAcquisitionInformationGenerator acquisitionInformationGenerator, final S setter, final FwProperties properties, final PlatformProperties pp, final IPlatformTools tools, final IDataProvider dataProvider) {
    this.acquisitionInformationGenerator = acquisitionInformationGenerator;
    this.setter = setter;
    this.properties = properties;
    this.platformProperties = pp;
    this.tools = tools;
    this.dataProvider = dataProvider;
  }

  public IAcquisitionInformationGenerator getAcquisitionInformationGenerator() {
    return this.acquisitionInformationGenerator;
  }

  public final S getSetter() {
    return setter;
  }

  public final FwProperties getFwProperties() {
    return properties;
  }

  public final PlatformProperties getPlatormProperties() {
    return platformProperties;
  }

  public IDataProvider getDataProvider() {
    return dataProvider;
  }

  /**
   * Stays null until configure is called; it is not cleared afterwards.
   */
  private IFullSettingsData currentSettings = null;
  
  @Override
  public IFullSettingsData getCurrentSettings() {
    return currentSettings;
  }
  
  /**
   * Frame layout written here is: header first, FMC block starting at the header size, shot block
   * right after the FMC block, then the footer at the calculator's footer address. Example: header
   * 16 bytes and FMC block 32 bytes put the shot block at address 48.
   */
  public void initializeBlockInfo(IAcquisitionInformationGenerator acquisitionInformation, IFullSettingsData settingsData) {
    IFrameSize frameSizeFw = acquisitionInformation.getFrameSizeFw();
    final int blockShotSize = frameSizeFw.getShotBlockSize(settingsData);
    final int blockFMCSize = frameSizeFw.getFMCBlockSize(settingsData);
    final int frameSize = frameSizeFw.getFrameSize(settingsData);
    final int footerAddr = frameSizeFw.getFrameFooterAddress(settingsData);
    final int footerSize = frameSizeFw.getFrameFooterSize(settingsData);

    // The shot-block select flag is on only when the shot block has a non-zero size.
    this.setter.set_staticParam_fb_lossless_block_select(blockShotSize != 0);

    this.setter.set_staticParam_size_frame_lossless(frameSize);
    this.setter.set_staticParam_addr_shot_lossless(frameSizeFw.getFrameHeaderSize() + blockFMCSize);
    this.setter.set_staticParam_size_shot_lossless(blockShotSize);
    this.setter.set_staticParam_addr_footer_lossless(footerAddr);
    this.setter.set_staticParam_size_footer_lossless(footerSize);
    this.setter.set_staticParam_size_fmc_lossless(blockFMCSize);
    this.setter.set_staticParam_addr_fmc_lossless(frameSizeFw.getFrameHeaderSize());
  }

  @Override
  public void configure(final IFullSettingsData settings) {
    // Settings are stored before any buffer writes so getCurrentSettings reflects the last
    // configuration even if a later step throws.
    this.currentSettings = settings;
    int timeslotCount = this.getTotalTimeslotCount(settings);
    S settingWriter = this.getSetter();
    // Default initialization runs before the frame version and block layout are written, and is
    // sized by the subclass's timeslot count.
    settingWriter.initializeWithDefaultValues(timeslotCount);

    settingWriter.set_staticParam_frame_version((short) this.getFwProperties().getFrameVersion());
    initializeBlockInfo(getAcquisitionInformationGenerator(), settings);
  }

  /**
   * Basic tests on full setting values. This tests are independent on the update method called.
   */
  public void checkFullSettingConfigurationInternal(final IFullSettingsData settings, final IAcquisitionInformation settingsHAL) throws HALSettingsGeneratorDataInvalidException {
    // The allowed maximum depends on the firmware's low and high read-buffer protect frame counts;
    // a frame exactly at the maximum passes, only a larger one raises HALTooManyData.
    final int maxFrameSize = this.getDataProvider().getFrameSizeMax(this.getFwProperties().getRbProtectFrameCountLow(), this.getFwProperties().getRbProtectFrameCountHigh());
    LogSettings.printLn("HALPP: Frame size max = " + LogSettings.convertByteSizeToString(maxFrameSize) + " bytes");
    if (settingsHAL.getFrameSize() > maxFrameSize) {
      throw new HALTooManyData(settingsHAL.getFrameSize(), maxFrameSize);
    }

    // PRF violations are collected over all salvos so one exception lists every failing salvo,
    // while a pulse-width violation throws at once for the first salvo that fails, even if PRF
    // errors were already collected.
    String prfTestMessage = "";
    for (int salvoIndex = 0; salvoIndex < settingsHAL.getSalvoCount(); salvoIndex++) {
      ISalvoAcquisitionInformation salvoInfo = settingsHAL.getSalvoAcquisitonInformation(salvoIndex);
      if (salvoInfo.getCurrentPRFShot() > salvoInfo.getPRFShotMax()) {
        // Example: salvo 2 at 1200 Hz with a 1000 Hz maximum appends "#2[1200.0 Hz <= 1000.0 Hz] ;
        // ".
        prfTestMessage += String.format("#" + salvoIndex + "[%.1f Hz <= %.1f Hz] ; ", salvoInfo.getCurrentPRFShot(), salvoInfo.getPRFShotMax());
      }

      double tPulseMin;
      double tPulseMax;
      // Phased-array salvos and conventional salvos are checked against separate platform
      // pulse-width limits.
      if (salvoInfo.isPhasedArray()) {
        tPulseMin = this.getPlatormProperties().getPaPulseWidthNsMin();
        tPulseMax = this.getPlatormProperties().getPaPulseWidthNsMax();
      } else {
        tPulseMin = this.getPlatormProperties().getConvPulseWidthNsMin();
        tPulseMax = this.getPlatormProperties().getConvPulseWidthNsMax();
      }
      // Both bounds are inclusive: a width equal to the minimum or maximum is accepted.
      if (salvoInfo.getPulseWidth() < tPulseMin || salvoInfo.getPulseWidth() > tPulseMax) {
        throw new HALInvalidValueRangeException("Pulse Width for salvo " + salvoIndex, salvoInfo.getPulseWidth(), tPulseMin, tPulseMax);
      }

    }

    if ( !prfTestMessage.isEmpty()) {
      throw new HALInvalidPRFException(prfTestMessage);
    }
  }

  /**
   * Basic tests on full setting values. This tests are independent on the update method called.
   */
  @Override
  public final void checkFullSettingConfiguration(final IFullSettingsData settings) throws HALSettingsGeneratorDataInvalidException {
    IAcquisitionInformation settingsHAL = this.getAcquisitionInformation(settings);
    checkFullSettingConfigurationInternal(settings, settingsHAL);
  }

  @Override
  public final void checkPartialSettingConfiguration(final IFullSettingsData settings, final IPartialSettingsGeneratorData partialSettings) throws HALSettingsGeneratorDataInvalidException {
    // The settings must implement IFullSettingsDataGeneric or the cast fails; the aggregator
    // presents the partial settings over the full ones so the same checks run on the merged view
    // without altering the inputs.
    FullSettingsDataGenericAgregator agregator = new FullSettingsDataGenericAgregator((IFullSettingsDataGeneric) settings);
    agregator.setPartialSettings(partialSettings);
    IAcquisitionInformation settingsHAL = this.getAcquisitionInformation(agregator);
    checkFullSettingConfigurationInternal(agregator, settingsHAL);
  }

  @Override
  public final void checkPartialSettingConfiguration(final IFullSettingsData settings, final List<? extends IPartialSettingsGeneratorData> partialSettings) throws HALSettingsGeneratorDataInvalidException {
    FullSettingsDataGenericAgregator agregator = new FullSettingsDataGenericAgregator((IFullSettingsDataGeneric) settings);
    // Partial settings are applied in list order; an empty list checks the full settings as they
    // are.
    for (IPartialSettingsGeneratorData p : partialSettings) {
      agregator.setPartialSettings(p);
    }
    IAcquisitionInformation settingsHAL = this.getAcquisitionInformation(agregator);
    checkFullSettingConfigurationInternal(agregator, settingsHAL);
  }

  /**
   * Implementation-specific function to get the number of timeslots for Configuration.
   */
  public abstract int getTotalTimeslotCount(final IFullSettingsData setting);

  /**
   * Write the generated value in files. Five files are created inside the specified directory: a BINARY, a human readable text format, the same text file format with collapsed HW information, like DAC_CURVE and FIR, and both text files in the old format.
   * 
   * @param filepath
   *            the directory where the file will be written
   */
  @Override
  public void exportSettings(final File filepath) {
    final String BIN_FILE_NAME = "HAL_settings.bin";
    final String TXT_FILE_NAME = "HAL_settings.txt";
    final String LITE_TXT_FILE_NAME = "HAL_settings_lite.txt";
    final String OLD_TXT_FILE_NAME = "HAL_settings_old.txt";
    final String LITE_OLD_TXT_FILE_NAME = "HAL_settings_oldLite.txt";

    final File output_bin = new File(filepath, BIN_FILE_NAME);
    final File output_txt = new File(filepath, TXT_FILE_NAME);
    final File output_lite_txt = new File(filepath, LITE_TXT_FILE_NAME);
    final File output_old_txt = new File(filepath, OLD_TXT_FILE_NAME);
    final File output_lite_old_txt = new File(filepath, LITE_OLD_TXT_FILE_NAME);
    File current = null;

    try {
      // The settings id is set to zero before writing, so every exported file carries that id.
      this.getSetter().set_staticParam_settings_id((short) 0, (short) 0);

      // current tracks the file being written so a failure reports its path; each file is deleted
      // and recreated before writing, and the first failure stops the remaining exports.
      current = output_bin;
      current.delete();
      current.createNewFile();
      this.getSetter().writeBuffer(current);

      current = output_txt;
      current.delete();
      current.createNewFile();
      // false writes every group; the lite file below passes true to hide DAC_CURVE and FIR_SET.
      this.getSetter().exportSettings(current, false);

      current = output_lite_txt;
      current.delete();
      current.createNewFile();
      this.getSetter().exportSettings(current, true);

      current = output_old_txt;
      current.delete();
      current.createNewFile();
      // Same full and lite pair as above, written in the older text layout.
      this.getSetter().exportSettingsOld(current, false);

      current = output_lite_old_txt;
      current.delete();
      current.createNewFile();
      this.getSetter().exportSettingsOld(current, true);
      
    } catch (Throwable e) {
      // Any error, checked or not, is wrapped so callers get one exception type carrying the
      // failing file path.
      throw new HALExportSettingsException(current.getAbsolutePath(), e);
    }
  }
  
  @Override
  public final void updateSettingsMapping() {
    // Mapping refresh and the limit queries below are forwarded to the setter, which in turn
    // delegates to its buffer mapper.
    this.setter.updateSettingsMapping();
  }

  @Override
  public final double getSettingMaxValue(String settingName) {
    return this.setter.getSettingMaxValue(settingName);
  }
  
  @Override
  public final double getSettingMinValue(String settingName) {
    return this.setter.getSettingMinValue(settingName);
  }

  @Override
  public final boolean settingExists(String settingName) {
    return this.setter.settingExists(settingName);
  }

}
