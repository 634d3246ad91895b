/*
 * Salamander platform properties: which converter pairs show crosstalk, which platform enum
 * applies depending on emulation, and the temperature cut value for each sensor hardware revision.
 */
package fr.m2m.hal.platform.portable.salamander;

import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.PlatformGenericPropertiesGen1;

public class PlatformSalamanderProperties extends PlatformGenericPropertiesGen1
{

  /**
   * Constructor
   * 
   * @param muxType the mux US type
   * @param emulationMode Emulation mode flag
   */
  public PlatformSalamanderProperties(EnumMuxUS muxType, boolean emulationMode)
  {
    super(emulationMode, muxType);
  }

  public boolean hasConvCrossTalk(int convIndex1, int convIndex2)
  {
    // Only the symmetric pairs (1, 2) and (3, 4) report crosstalk; any other pair, including an
    // index paired with itself, returns false.
    return convIndex1 == 1 && convIndex2 == 2 || convIndex1 == 2 && convIndex2 == 1 || convIndex1 == 3 && convIndex2 == 4 || convIndex1 == 4 && convIndex2 == 3;
  }

  public EnumPlatform getPlatform()
  {
    return useEmulation() ? EnumPlatform.SALAMANDER_EMU : EnumPlatform.SALAMANDER;
  }

  @Override
  public double convertTemperatureCutSensorRevision(int hardwareRevision)
  {
    double result;

    // Revision 0 maps to 60 and revision 1 to 80; any other revision throws an
    // unsupported-operation exception.
    switch (hardwareRevision)
    {
      case 0:
        result = 60;
        break;

      case 1:
        result = 80;
        break;

      default:
        throw new HALUnsupportedOperationException();
    }

    return result;
  }
}
