/*
 * Holds the generation 1 portable properties. After the base properties load, it reads an
 * apodization switch and five apodization coefficients for the FIR settings, and it always reports
 * that no 50 Ohm charge is used. OS properties come from the hardware OS revision on a real
 * system, or a fixed -1 under emulation, mapped to revision A or B.
 */
package fr.m2m.hal.platform.portable.generic;

import fr.m2m.capture.properties.PropertiesHelper;
import fr.m2m.hal.identification.HwIdentification;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.IOSProperties;

/**
 * Implementation des proprietés specifiques a la generation 1 de la pltaforme Portable
 */
public abstract class PlatformGenericPropertiesGen1 extends PlatformGekkoGenericProperties implements IPlatformGenericPropertiesGen1 {

  /**
   * These stay false and 0.0 until loadProperties has run.
   */
  private boolean apodizationEnabled;
  private double apodizationCoafA0;
  private double apodizationCoafA1;
  private double apodizationCoafA2;
  private double apodizationCoafA3;
  private double apodizationCoafA4;

  public PlatformGenericPropertiesGen1(boolean useEmulation, EnumMuxUS muxValue) {
    super(useEmulation, muxValue);
  }

  @Override
  public fr.m2m.hal.platform.IOSProperties createOSProperties(final boolean useEmulation) {
    return new IOSProperties() {
      // Evaluated once when the OS properties object is built; emulation skips the hardware query
      // entirely.
      public final int osRevision = useEmulation ? -1 : HwIdentification.get().getOSRevision();

      @Override
      public Revision getRevision() {
        // Only revision 0 gives A; any other value, such as 3 or the emulation value -1, gives B.
        switch (osRevision) {
          case 0:
            return Revision.A;
          default:
            return Revision.B;
        }
      }

      @Override
      public boolean hasWindowsAccessSession() {
        // Under emulation this is false even though getRevision reports B, since the emulation
        // check comes first.
        return (!useEmulation) && (getRevision() != Revision.A);
      }

      @Override
      public boolean isRealSystem() {
        return (!useEmulation);
      }
    };
  }

  @Override
  public boolean useCharge50Ohm() {
    // Fixed for this generation, not read from the properties.
    return false;
  }

  @Override
  public void loadProperties(PropertiesHelper properties) {
    // The base loader runs first, then the six apodization keys are read.
    super.loadProperties(properties);
    apodizationEnabled = properties.getBool(PlatformGekkoGenericProperties.PropertyNames.ApodizationEnabled);
    apodizationCoafA0 = properties.getDouble(PlatformGekkoGenericProperties.PropertyNames.ApodizationCoafA0);
    apodizationCoafA1 = properties.getDouble(PlatformGekkoGenericProperties.PropertyNames.ApodizationCoafA1);
    apodizationCoafA2 = properties.getDouble(PlatformGekkoGenericProperties.PropertyNames.ApodizationCoafA2);
    apodizationCoafA3 = properties.getDouble(PlatformGekkoGenericProperties.PropertyNames.ApodizationCoafA3);
    apodizationCoafA4 = properties.getDouble(PlatformGekkoGenericProperties.PropertyNames.ApodizationCoafA4);
  }

  @Override
  public boolean getFIRApodizationEnabled() {
    return apodizationEnabled;
  }

  @Override
  public double getFIRApodizationCoefA0() {
    return apodizationCoafA0;
  }

  @Override
  public double getFIRApodizationCoefA1() {
    return apodizationCoafA1;
  }

  @Override
  public double getFIRApodizationCoefA2() {
    return apodizationCoafA2;
  }

  @Override
  public double getFIRApodizationCoefA3() {
    return apodizationCoafA3;
  }

  @Override
  public double getFIRApodizationCoefA4() {
    return apodizationCoafA4;
  }

}
