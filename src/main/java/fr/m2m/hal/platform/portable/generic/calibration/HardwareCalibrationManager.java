/*
 * Holds the conv and PA calibration tables for gain and high voltage (HT), checks them against
 * platform and settings limits, and maps requested values through them. Subclasses supply the
 * factory methods for the gain tables and the PA HT table; the conv HT table is built here.
 * initialize, or refresh which first drops every table, must run before checkCalibration, the
 * linearize methods, configureLinearizationSettings and toString, since these read the table
 * fields directly. A platform flag, read on each call, picks either the legacy conv gain table,
 * applied value by value through linearizeConvAnalogicGain, or the newer one, handed to the conv
 * setter.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.ISettingsGeneratorPortable;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;

import java.io.File;

public abstract class HardwareCalibrationManager implements IHardwareCalibrationManagerExtended {

  /**
   * Only stores its arguments; no table exists until initialize runs.
   */
  public HardwareCalibrationManager(int groupPAGainCount, int groupConvGainCount, File calibrationFileRoot,
                                    IPlatformProperties platformProperties)
  {
    this.groupConvGainCount = groupConvGainCount;
    this.calibrationFileRoot = calibrationFileRoot;
    this.platformProperties = platformProperties;
  }

  /**
   * Called by initialize only when the legacy conv gain flag is on and no legacy table is held
   * yet.
   */
  public abstract IHardwareCalibrationChannel createHardwareCalibrationGainConvLegacy();

  /**
   * Called by initialize whenever no PA gain table is held, whatever the legacy flag says.
   */
  public abstract IHardwareCalibrationPA createHardwareCalibrationGainPA();

  /**
   * Called by initialize whenever no PA HT table is held; its tables are indexed by PA group.
   */
  public abstract IHardwareCalibrationChannel createHardwareCalibrationHTPA();

  /**
   * Called by initialize only when the legacy flag is off and no conv gain table is held.
   */
  public abstract IHardwareCalibrationConv createHardwareCalibrationGainConv();

  @Override
  public void checkCalibration(ISettingsGeneratorPortable settings) {
    // Every failed check appends one line here instead of throwing at once, so a single exception
    // can report all problems.
    StringBuilder errors = new StringBuilder();
    // The conv HT and legacy conv gain tables are asked through each table's first channel: the
    // conv HT tables share the emission channels evenly, a legacy gain table covers two channels.
    int convHTChannels = this.platformProperties.getCountOfConvChannelEmissionMax() / this.platformProperties.getConvHTModuleCount();

    // -------------------------------------------------------
    // Check conv HT calibration with respect to products settings
    // -------------------------------------------------------
    for(int i = 0; i < this.calibConvHT.getCalibrationTableCount(); i++) {
      // The raw table range must cover the product range, e.g. a product minimum of 10 V against a
      // table minimum of 12 V gives error #1 because 10 < 12.
      if (this.platformProperties.getConvPulseTensionMin() < this.calibConvHT.getMinValue(i * convHTChannels)) {
        errors.append("[ERROR] #1 Calibration HT Conv #"+i+" min value ("+this.calibConvHT.getMinValue(i * convHTChannels)+") must be <= "+this.platformProperties.getConvPulseTensionMin()+"V\n");
      }
    }

    for(int i = 0; i < this.calibConvHT.getCalibrationTableCount(); i++) {
      if (this.platformProperties.getConvPulseTensionMax() > this.calibConvHT.getMaxValue(i * convHTChannels)) {
        errors.append("[ERROR] #2 Calibration HT Conv #"+i+" max value ("+this.calibConvHT.getMaxValue(i * convHTChannels)+") must be >= "+ this.platformProperties.getConvPulseTensionMax()+"V\n");
      }
    }

    // -------------------------------------------------------
    // check conv HT calibration with respect to fw requirements
    // -------------------------------------------------------

    for(int i = 0; i < this.calibConvHT.getCalibrationTableCount(); i++) {
      // Feeds the table's own lower end through the table and checks that the resulting setting
      // stays within the firmware lower bound.
      double data = this.calibConvHT.linearizeValue(i * convHTChannels, this.calibConvHT.getMinValue(i * convHTChannels));

      if (data < this.platformProperties.getConvPulseTensionMinSettingFw()) {
        errors.append("[ERROR] #3 Calibration HT Conv #"+i+" min linearized value ("+data+") must be >= "+this.platformProperties.getConvPulseTensionMinSettingFw()+"V\n");
      }
    }
    for(int i = 0; i < this.calibConvHT.getCalibrationTableCount(); i++) {
      double data = this.calibConvHT.linearizeValue(i * convHTChannels, this.calibConvHT.getMaxValue(i * convHTChannels));
      if (data > this.platformProperties.getConvPulseTensionMaxSettingFw()) {
        errors.append("[ERROR] #4 Calibration HT Conv #"+i+" max value ("+data+") must be <= " +this.platformProperties.getConvPulseTensionMaxSettingFw()+"V\n");
      }
    }


    // -------------------------------------------------------
    // check conv HT calibration against settings table
    // -------------------------------------------------------
    if (settings.settingExists(this.toString(SettingName.CONV_HT, 0))) {
      // The group 0 name is used for every table; with more than one table it is
      // "hv_pulse_voltage_conv1", so all conv HT tables are held to group 1's range.
      double minLocalSetting = settings.getSettingMinValue(this.toString(SettingName.CONV_HT, 0));
      double maxLocalSetting = settings.getSettingMaxValue(this.toString(SettingName.CONV_HT, 0));


      for(int i = 0; i < this.calibConvHT.getCalibrationTableCount(); i++) {
        double data = this.calibConvHT.linearizeValue(i * convHTChannels, this.calibConvHT.getMinValue(i * convHTChannels));
        if (data < minLocalSetting) {
          errors.append("[ERROR] #5 Calibration HT Conv #"+i+" min linearized value ("+data+") must be >= "+minLocalSetting+"V\n");
        }
      }
      for(int i = 0; i < this.calibConvHT.getCalibrationTableCount(); i++) {
        double data = this.calibConvHT.linearizeValue(i * convHTChannels, this.calibConvHT.getMaxValue(i * convHTChannels));
        if (data > maxLocalSetting) {
          errors.append("[ERROR] #6 Calibration HT Conv #"+i+" max linearized value ("+data+") must be <= " +maxLocalSetting+"V\n");
        }
      }
    }

    // -------------------------------------------------------
    // Check PA HT calibration with respect to products settings
    // -------------------------------------------------------
    for(int i = 0; i < this.calibPAHT.getCalibrationTableCount(); i++) {
      // PA HT tables are one per group, so i serves both as group index for the platform limits
      // and as channel index into the table.
      if (this.platformProperties.getPaPulseTensionMinPerGroup(i) < this.calibPAHT.getMinValue(i)) {
        errors.append("[ERROR] #7 Calibration HT PA #"+i+" min value ("+this.calibPAHT.getMinValue(i)+") must be <= "+this.platformProperties.getPaPulseTensionMinPerGroup(i)+"V\n");
      }
    }

    for(int i = 0; i < this.calibPAHT.getCalibrationTableCount(); i++) {
      if (this.platformProperties.getPaPulseTensionMaxPerGroup(i) > this.calibPAHT.getMaxValue(i)) {
        errors.append("[ERROR] #8 Calibration HT PA #"+i+" max value ("+this.calibPAHT.getMaxValue(i)+") must be >= "+this.platformProperties.getPaPulseTensionMaxPerGroup(i)+"V\n");
      }
    }

    // check PA HT calibration with respect to fw requirements
    for(int i = 0; i < this.calibPAHT.getCalibrationTableCount(); i++) {
      double data = this.calibPAHT.linearizeValue(i, this.calibPAHT.getMinValue(i));
      if (data < this.platformProperties.getPaPulseTensionMinPerGroupSettingFw(i)) {
        // Unlike #7 and #8, messages #9 and #10 name the table by its channel name rather than by
        // its index.
        errors.append("[ERROR] #9 Calibration HT PA #"+this.calibPAHT.getChannelName(i)+" min linearized value ("+data+") must be >= "+this.platformProperties.getPaPulseTensionMinPerGroupSettingFw(i)+"V\n");
      }
    }

    for(int i = 0; i < this.calibPAHT.getCalibrationTableCount(); i++) {
      double data = this.calibPAHT.linearizeValue(i, this.calibPAHT.getMaxValue(i));
      if (data > this.platformProperties.getPaPulseTensionMaxPerGroupSettingFw(i)) {
        errors.append("[ERROR] #10 Calibration HT PA #"+this.calibPAHT.getChannelName(i)+" max value ("+data+") must be <= "+this.platformProperties.getPaPulseTensionMaxPerGroupSettingFw(i)+"V\n");
      }
    }

    // -------------------------------------------------------
    // Check PA HT calibration against settings table
    // -------------------------------------------------------
    for(int i = 0; i < this.calibPAHT.getCalibrationTableCount(); i++) {
      // Names are one-based, e.g. table 0 is checked against "hv_pulse_voltage_pa1"; unlike the
      // conv HT block, the setting is read without a settingExists check.
      double minLocalSetting = settings.getSettingMinValue(this.toString(SettingName.PA_HT, i));
      double data = this.calibPAHT.linearizeValue(i, this.calibPAHT.getMinValue(i));
      if (data < minLocalSetting) {
        errors.append("[ERROR] #11 Calibration HT PA #"+i+" min linearized value ("+data+") must be >= "+minLocalSetting+"V\n");
      }
    }

    for(int i = 0; i < this.calibPAHT.getCalibrationTableCount(); i++) {
      double maxLocalSetting = settings.getSettingMaxValue(this.toString(SettingName.PA_HT, i));
      double data = this.calibPAHT.linearizeValue(i, this.calibPAHT.getMaxValue(i));
      if (data > maxLocalSetting) {
        errors.append("[ERROR] #12 Calibration HT PA #"+i+" max linearized value ("+data+") must be <= "+maxLocalSetting+"V\n");
      }
    }


    // Only the legacy conv gain table is checked here; the newer conv gain table and the PA gain
    // table are not read by checkCalibration.
    if (this.platformProperties.enableGainConvCalibrationLegacy()) {
      // -------------------------------------------------------
      // Check conv Gain legacy calibration with respect to products or fw settings
      // -------------------------------------------------------
      double minGainRequired = 0.0;
      // The required gain range is fixed at 0 to 40 here rather than taken from the platform
      // properties.
      double maxGainRequired = 40.0;

      for(int i = 0; i < this.calibConvGainLegacy.getCalibrationTableCount(); i++) {
        // Legacy table i is asked through channel 2 * i, e.g. table 1 through channel 2.
        if (minGainRequired < this.calibConvGainLegacy.getMinValue(2 * i)) {
          errors.append("[ERROR] #13 Calibration Gain Conv #"+i+" min value ("+this.calibConvGainLegacy.getMinValue(2 * i)+") must be <= "+minGainRequired+"V\n");
        }
      }

      for(int i = 0; i < this.calibConvGainLegacy.getCalibrationTableCount(); i++) {
        if (maxGainRequired > this.calibConvGainLegacy.getMaxValue(2 * i)) {
          errors.append("[ERROR] #14 Calibration Gain Conv #"+i+" max value ("+this.calibConvGainLegacy.getMaxValue(2 * i)+") must be >= "+maxGainRequired+"V\n");
        }
      }

      // -------------------------------------------------------
      // Check conv Gain legacy calibration with respect to settings table
      // -------------------------------------------------------
      double minLocalSetting = settings.getSettingMinValue(this.toString(SettingName.GAIN_ANA, 0));
      // One "daca_offset" range applies to every legacy gain table.
      double maxLocalSetting = settings.getSettingMaxValue(this.toString(SettingName.GAIN_ANA, 0));


      for(int i = 0; i < this.calibConvGainLegacy.getCalibrationTableCount(); i++) {
        double data = this.calibConvGainLegacy.linearizeValue(2 * i, this.calibConvGainLegacy.getMinValue(2 * i));
        if (data < minLocalSetting) {
          errors.append("[ERROR] #15 Calibration Gain Conv #"+i+" min linearized value ("+data+") must be >= "+minLocalSetting+"V\n");
        }
      }
      for(int i = 0; i < this.calibConvGainLegacy.getCalibrationTableCount(); i++) {
        double data = this.calibConvGainLegacy.linearizeValue(2 * i, this.calibConvGainLegacy.getMaxValue(2 * i));
        if (data > maxLocalSetting) {
          errors.append("[ERROR] #16 Calibration Gain Conv #"+i+" max linearized value ("+data+") must be <= "+maxLocalSetting+"V\n");
        }
      }
    }

    // Error raise
    String message = errors.toString();
    // Reached only after every check has run; the full list is logged, then thrown as one
    // HALInternalException.
    if (message.isEmpty() == false) {
      LogSettings.printLn("\n"+ message);
      throw new HALInternalException(message);
    }
  }

  @Override
  public boolean initialize() {

    // ------------------------------------------
    // Instantiate missing channels
    // ------------------------------------------
    if (this.platformProperties.enableGainConvCalibrationLegacy()) {
      // Only missing tables are created, so a table kept from an earlier initialize is reused and
      // only reinitialized; refresh clears the fields to force new ones.
      if (this.calibConvGainLegacy == null) {
        this.calibConvGainLegacy = this.createHardwareCalibrationGainConvLegacy();
      }
    }
    else {
      if (this.calibConvGain == null) {
        this.calibConvGain = this.createHardwareCalibrationGainConv();
      }
    }

    if (this.calibConvHT == null) {
      // Built directly from the conv HT module count, the maximum emission channel count and the
      // calibration file root, not through a subclass factory.
      this.calibConvHT = new HardwareCalibrationHTConv(this.platformProperties.getConvHTModuleCount(), this.platformProperties.getCountOfConvChannelEmissionMax(), this.calibrationFileRoot);
    }

    if (this.calibPAGain == null) {
      this.calibPAGain = this.createHardwareCalibrationGainPA();
    }

    if (this.calibPAHT == null) {
      this.calibPAHT = this.createHardwareCalibrationHTPA();
    }

    // ------------------------------------------
    // Initialize each calibration
    // ------------------------------------------
    if (this.platformProperties.enableGainConvCalibrationLegacy()) {
      // Tables are initialized in a fixed order and the first failure returns false at once:
      // initialized stays false and the later tables, already created above, stay uninitialized.
      if(this.calibConvGainLegacy.initialize() == false) {
        return false;
      }
    }
    else {
      if(this.calibConvGain.initialize() == false) {
        return false;
      }
    }
    if(this.calibConvHT.initialize() == false) {
      return false;
    }

    if(this.calibPAGain.initialize() == false) {
      return false;
    }

    if(this.calibPAHT.initialize() == false) {
      return false;
    }

    // Initialization has been done
    this.initialized = true;
    return true;
  }

  @Override
  public boolean refresh() {

    // Clean all previous calibration
    this.initialized = false;

    // With every field cleared, the initialize call below goes back to the factories, so tables
    // are rebuilt rather than reinitialized in place.
    this.calibConvGainLegacy = null;
    this.calibConvGain = null;
    this.calibConvHT = null;
    this.calibPAGain = null;
    this.calibPAHT = null;

    // Reinitialize it
    return this.initialize();
  }

  @Override
  public boolean hasBeenInitialized() {
    return this.initialized;
  }

  /**
   * This function allows the linearization of conv analog gain
   * @param channelZeroBased channel index
   * @param gain requested gain
   * @return the linearized gain, or the gain itself when legacy calibration is disabled
   */
  @Override
  public double linearizeConvAnalogicGain(int channelZeroBased, double gain) {
    // In non-legacy mode the gain comes back unchanged; that table reaches the firmware through
    // the conv setter in configureLinearizationSettings instead.
    if (this.platformProperties.enableGainConvCalibrationLegacy()) {
      double result = this.calibConvGainLegacy.linearizeValue(channelZeroBased, gain);
      LogSettings.printLn("Conv ga="+gain+" lin="+result);
      return result;
    }
    else {
      return gain; // No linearization
    }
  }

  /**
   * This function allows the linearization of conv HT
   * @param channelZeroBased channel index
   * @param value requested value
   * @return the linearized value
   */
  @Override
  public double linearizeConvHT(int channelZeroBased, double value) {
    // Each conversion is logged with its input and output.
    double result = this.calibConvHT.linearizeValue(channelZeroBased, value);
    LogSettings.printLn("Conv ht="+value+" lin="+result);
    return result;
  }


  /**
   * This function allows the linearization of PA HT
   * @param channelZeroBased channel index
   * @param value requested value
   * @return the linearized value
   */
  @Override
  public double linearizePaHT(int channelZeroBased, double value) {
    // The log line names the PA channel, so channelZeroBased must be a valid index of the PA HT
    // table.
    double result = this.calibPAHT.linearizeValue(channelZeroBased, value);
    LogSettings.printLn("PA ht"+ this.calibPAHT.getChannelName(channelZeroBased) +" ="+value+" lin="+result);
    return result;
  }


  /**
   * This function allows the configuration of linearization settings for PA groups.
   * @param setter
   */
  @Override
  public void configureLinearizationSettings(IChunkCalibrationPASetter setter) {
    // ---------------------------------------------------------------------------------------------
    // linearization PA Gain
    // ---------------------------------------------------------------------------------------------
    this.calibPAGain.configureLinearizationSettings(setter);
  }

  /**
   * This function allows the configuration of linearization settings for conv groups.
   * @param setter
   */
  @Override
  public void configureLinearizationSettings(IChunkCalibrationConvSetter setter) {
    // ---------------------------------------------------------------------------------------------
    // linearization conv Gain
    // ---------------------------------------------------------------------------------------------
    if (this.platformProperties.enableGainConvCalibrationLegacy() == false) {
      // In legacy mode the setter is left untouched, since that table is applied through
      // linearizeConvAnalogicGain.
      this.calibConvGain.configureLinearizationSettings(setter);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    // Reads every active table field, so calling it before initialize hits a null field and throws
    // NullPointerException.
    StringBuilder str = new StringBuilder();

    str.append("-------------------------------------------------------------\n");
    str.append("|             Hardware calibration tables                   |\n");
    str.append("-------------------------------------------------------------\n");

    str.append("Calibration conv gain legacy (db2db):");
    str.append(this.platformProperties.enableGainConvCalibrationLegacy() ? "[ENABLE]\n" : "[DISABLED]\n");
    // Only the conv gain table matching the legacy flag is printed, since the other field is left
    // null by initialize.
    if (this.platformProperties.enableGainConvCalibrationLegacy()) {
      str.append(this.calibConvGainLegacy.toString());
      str.append("\n");
    }
    else {
      str.append(this.calibConvGain.toString());
      str.append("\n");
    }

    str.append(this.calibConvHT.toString());
    str.append("\n");

    str.append(this.calibPAGain.toString());
    str.append("\n");

    str.append(this.calibPAHT.toString());
    str.append("\n");

    str.append("-------------------------------------------------------------\n");
    str.append("-------------------------------------------------------------\n");
    return str.toString();
  }

  protected enum SettingName {
    GAIN_ANA,
    PA_HT,
    CONV_HT
  }

  public String toString(SettingName name, int groupId) {
    switch(name) {
      case GAIN_ANA:
        return "daca_offset";
      case PA_HT:
        // Group ids are zero-based but setting names are one-based, e.g. group 0 maps to
        // "hv_pulse_voltage_pa1".
        return "hv_pulse_voltage_pa"+(groupId+1);
      case CONV_HT:
        // Reads calibConvHT, so the conv HT table must exist; with a single table the name carries
        // no group number.
        if (this.calibConvHT.getCalibrationTableCount() > 1) {
          return "hv_pulse_voltage_conv"+(groupId+1);
        }
        return "hv_pulse_voltage_conv";
      default:
        // Reached only by a SettingName constant that has no case in this switch.
        throw new HALUnsupportedOperationException();
    }
  }

  /**
   * Set true only at the end of a fully successful initialize and cleared first thing by refresh.
   */
  private boolean initialized = false;
  /**
   * Filled only when the legacy flag is off; otherwise stays null.
   */
  private IHardwareCalibrationConv calibConvGain;
  /**
   * Filled only when the legacy flag is on; otherwise stays null.
   */
  private IHardwareCalibrationChannel calibConvGainLegacy;
  /**
   * One table per conv HT module, each covering an equal share of the emission channels.
   */
  private IHardwareCalibrationChannel calibConvHT;
  private IHardwareCalibrationPA calibPAGain;
  private IHardwareCalibrationChannel calibPAHT;
  /**
   * Only reported by getGroupConvGainCount; no method here uses it.
   */
  private final int groupConvGainCount;
  private final IPlatformProperties platformProperties;
  private final File calibrationFileRoot;

  @Override
  public int getGroupConvGainCount() {
    return groupConvGainCount;
  }

  @Override
  public int getGroupPAGainCount() {
    return 1;
  }

  /**
   * @return true if the legacy conv gain calibration is used
   */
  @Override
  public boolean useCalibConvGainLegacy() {
    // Same flag that decides in initialize which of the two conv gain fields is filled.
    return this.platformProperties.enableGainConvCalibrationLegacy();
  }

  /**
   * @return the calibConvGain
   */
  @Override
  public IHardwareCalibrationConv getCalibConvGain() {
    // Null in legacy mode and before initialize.
    return this.calibConvGain;
  }

  /**
   * @return the calibConvGainLegacy
   */
  @Override
  public IHardwareCalibrationChannel getCalibConvGainLegacy() {
    // Null when legacy calibration is off and before initialize.
    return this.calibConvGainLegacy;
  }

  /**
   * @return the calibConvHT
   */
  @Override
  public IHardwareCalibrationChannel getCalibConvHT() {
    return this.calibConvHT;
  }

  /**
   * @return the calibPAGain
   */
  @Override
  public IHardwareCalibrationPA getCalibPAGain() {
    return this.calibPAGain;
  }

  /**
   * @return the calibPAHT
   */
  @Override
  public IHardwareCalibrationChannel getCalibPAHT() {
    return this.calibPAHT;
  }
}
