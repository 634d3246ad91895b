/*
 * Chooses the parser for a salvo from the 16-bit type word two bytes into it, and returns that
 * parser's result. The word is read at an absolute offset, so the buffer position stays on the
 * salvo header for the chosen parser.
 */
package fr.m2m.hal.access.frame.v13.swSlotCharacterizerV13;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.swSlot.ISalvoCharacteristics;

import java.nio.ByteBuffer;

public abstract class SalvoCharacterizerV13 extends ACharacterizer implements ISalvoCharacteristics {
  /**
   *
   * @param buffer : Buffer positioned in the SALVO
   */
  public static ISalvoCharacteristics characterizeSalvo(final ByteBuffer buffer) {
    ISalvoCharacteristics ret;
    // salvo type: 1 = TFM, 0 = gate
    short shotType = buffer.getShort(buffer.position() + 2);
    switch (shotType) {
      case 1:
        ret = TFMSalvoCharacterizerV13.characterizeSalvo(buffer);
        break;
      case 0:
        ret = GateSalvoCharacterizerV13.characterizeSalvo(buffer, false);
        break;
      default:
        // Any other type value throws UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }
    return ret;
  }
}
