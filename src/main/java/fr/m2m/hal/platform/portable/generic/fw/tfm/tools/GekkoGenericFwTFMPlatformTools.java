/*
 * Platform tools for the TFM firmware that pass every construction value to the generic base and
 * change only how a gate's sample count is computed.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.tools;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.platform.portable.generic.AGenericPlatformTools;
import fr.m2m.hal.platform.portable.generic.IFIRComputer;

/**
 * Gekko generic platform tools<br>
 * Use for TFM firmware.
 * 
 */
public class GekkoGenericFwTFMPlatformTools extends AGenericPlatformTools {

   public GekkoGenericFwTFMPlatformTools(boolean doubleBank, int previousReceptionTOFDuration, int receptionTOFDuration,
         int transmissionDuration, IFIRComputer firComputer) {
      super(doubleBank, previousReceptionTOFDuration, receptionTOFDuration, transmissionDuration, firComputer);
   }

   /**
    * Integer division truncates: for example, 10 µs at 50 MHz with decimation 2 gives round(500) +
    * 1 = 501, then 501 / 2 = 250 samples.
    */
   @Override
   public int computeGateSampleCount(double samplingFrequency, double gateDuration, int gateDecimation) {
      // Check decimation factor
      if (gateDecimation < 1) {
         // A zero decimation would divide by zero below.
         throw new HALSettingsGeneratorDataInvalidException("Invalid decimation factor ("
               + gateDecimation + ")");
      }

      // FW gate length : (time * sfr + 1) / decimation
      return (((int) Math.round(gateDuration * samplingFrequency) + 1) / gateDecimation);
   }
}
