/*
 * Holds the generation 2 portable properties: an optional 50 Ohm charge switch, the pulse voltage
 * ranges to use with that charge, a FIR frequency threshold for enabling IIR, and pulser intensity
 * limits, all read in loadProperties after the base properties. When the switch is on, the four
 * pulse voltage getters return the 50 Ohm values instead of the base ones. OS properties are fixed
 * to revision A with no Windows access session, whatever the hardware.
 */
package fr.m2m.hal.platform.portable.generic;

import fr.m2m.capture.properties.PropertiesHelper;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.IOSProperties;

/**
 * Implementation des proprietés specifiques a la generation 2 de la pltaforme Portable
 */
public abstract class PlatformGenericPropertiesGen2 extends PlatformGekkoGenericProperties implements IPlatformGenericPropertiesGen2 {

  /**
   * False until loadProperties runs, and false when the key is absent because it is read with a
   * default.
   */
  private boolean useCharge50Ohm;

  /**
   * Used only while useCharge50Ohm() is true; otherwise the base class ranges apply.
   */
  private double paPulseTensionMin50Ohm;
  private double paPulseTensionMax50Ohm;
  private double paPulseTensionMinSettingFw50Ohm;
  private double paPulseTensionMaxSettingFw50Ohm;
  private double firFreqMinEnableIIR, paPulserIntensityMax, paPulserGroupIntensityMax, convPulserIntensityMax;

  public PlatformGenericPropertiesGen2(boolean useEmulation, EnumMuxUS muxValue) {
    super(useEmulation, muxValue);
  }

  @Override
  public IOSProperties createOSProperties(final boolean useEmulation) {
    return new IOSProperties() {
      @Override
      public Revision getRevision() {
        // No hardware revision is queried here, unlike generation 1.
        return IOSProperties.Revision.A;
      }

      @Override
      public boolean hasWindowsAccessSession() {
        return false;
      }

      @Override
      public boolean isRealSystem() {
        return (!useEmulation);
      }
    };
  }

  @Override
  public void loadProperties(PropertiesHelper properties) {
    super.loadProperties(properties);
    // Only this key has a default; the others are read without one.
    useCharge50Ohm = properties.getBool(PlatformGekkoGenericProperties.PropertyNames.UseCharge50Ohm, false);
    paPulseTensionMin50Ohm = properties.getDouble(PlatformGekkoGenericProperties.PropertyNames.PaPulseTensionMin_50Ohm);
    paPulseTensionMax50Ohm = properties.getDouble(PlatformGekkoGenericProperties.PropertyNames.PaPulseTensionMax_50Ohm);
    paPulseTensionMinSettingFw50Ohm = properties.getDouble(PlatformGekkoGenericProperties.PropertyNames.PaPulseTensionMin_50Ohm_SettingFw);
    paPulseTensionMaxSettingFw50Ohm = properties.getDouble(PlatformGekkoGenericProperties.PropertyNames.PaPulseTensionMax_50Ohm_SettingFw);
    firFreqMinEnableIIR = properties.getDouble(PlatformGekkoGenericProperties.PropertyNames.FIRFreqMinEnableIIR);
    paPulserIntensityMax = properties.getDouble(PlatformGekkoGenericProperties.PropertyNames.PaPulserIntensityMax);
    paPulserGroupIntensityMax = properties.getDouble(PlatformGekkoGenericProperties.PropertyNames.PaPulserGroupIntensityMax);
    convPulserIntensityMax = properties.getDouble(PlatformGekkoGenericProperties.PropertyNames.ConvPulserIntensityMax);
  }

  @Override
  public boolean useCharge50Ohm() {
    return useCharge50Ohm;
  }

  @Override
  public double getPaPulseTensionMin() {
    // Goes through useCharge50Ohm() rather than the field, so a subclass override of it also
    // selects the range; with the switch on this returns the 50 Ohm minimum, with it off the base
    // minimum.
    return useCharge50Ohm() ? paPulseTensionMin50Ohm : super.getPaPulseTensionMin();
  }

  @Override
  public double getPaPulseTensionMax() {
    return useCharge50Ohm() ? paPulseTensionMax50Ohm : super.getPaPulseTensionMax();
  }

  @Override
  public double getPaPulseTensionMinSettingFw() {
    return useCharge50Ohm() ? paPulseTensionMinSettingFw50Ohm : super.getPaPulseTensionMinSettingFw();
  }

  @Override
  public double getPaPulseTensionMaxSettingFw() {
    return useCharge50Ohm() ? paPulseTensionMaxSettingFw50Ohm : super.getPaPulseTensionMaxSettingFw();
  }

  /**
   * Plain accessors returning the values from the last loadProperties call, 0.0 before it.
   */
  @Override
  public double getFIRFreqMinEnableIIR() {
    return firFreqMinEnableIIR;
  }

  @Override
  public double getPaPulserIntensityMax() {
    return paPulserIntensityMax;
  }
  
  @Override
  public double getPaPulserGroupIntensityMax() {
    return paPulserGroupIntensityMax;
  }

  @Override
  public double getConvPulserIntensityMax() {
    return convPulserIntensityMax;
  }

}
