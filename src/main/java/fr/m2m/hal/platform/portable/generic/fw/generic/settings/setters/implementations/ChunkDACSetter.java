/*
 * Writes DAC curves and dynamic DAC settings into the parameter buffer through IBufferMapper,
 * converting physical values into the stored integer units.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDACSetter;

/**
 * Setters implementation of configuration related to the DAC chunk.
 */
public class ChunkDACSetter implements IChunkDACSetter {
  private static final int NB_COEFFS_DAC = 32;

  private final IBufferMapper bufferMapper;

  /**
   * Constructor.
   * 
   * @param bufferMapper
   *          the buffer mapper used to set variables
   */
  public ChunkDACSetter(IBufferMapper bufferMapper) {
    this.bufferMapper = bufferMapper;
  }

  @Override
  public void set_dac_curve(int iCurve, double[] t, double[] coeff) {
    // A curve holds up to 32 points; if t and coeff differ in length or hold more than 32 points,
    // the call writes nothing and raises no error.
    if (t.length == coeff.length && t.length <= NB_COEFFS_DAC) {
      for (int i = 0; i < t.length; ++i) {
        bufferMapper.setUnsignedValue("dac_curve_depth" + (i + 1), iCurve, (int) (t[i] + 0.5));
        // The slope scale is 32768 * 5/8 = 20480 per unit, clamped to the signed 16-bit range. For
        // example, coeff 1.0 gives 20480, while coeff 2.0 gives 40960 and is clamped to 32767.
        int val = (int) (coeff[i] * (32768 * (5.0 / 8)));

        if (val < 0) {
          val = Math.max(val, -32768);
        } else {
          val = Math.min(val, 32767);
        }
        bufferMapper.setSignedValue("dac_curve_slope" + (i + 1), iCurve, val);
      }
      // A short curve is terminated by 0xffff in the depth slot right after its last point.
      if (t.length < NB_COEFFS_DAC) {
        bufferMapper.setUnsignedValue("dac_curve_depth" + (t.length + 1), iCurve, 0xffff);
      }
    }
  }

  @Override
  public void set_dynamicParam_dacd_curve_id(int idx, int id) {
    bufferMapper.setUnsignedValue("dacd_curve_id", idx, id);
  }

  @Override
  public void set_dynamicParam_dacd_e(int idx, boolean isOn) {
    bufferMapper.setUnsignedValue("dacd_e", idx, isOn ? 1 : 0);
  }

  @Override
  public void set_dynamicParam_dacd_offset(int idx, double offset) {
    // Offsets outside -6..40 are rejected before conversion. For example, offset 0 gives round(6.0
    // / 0.1) = 60 and offset 40 gives 460, and the clamp below keeps the result within 0..460.
    if (offset < -6.0 || offset > 40.0)
      throw new HALInvalidValueException("dacd_offset", offset);
    // R.Half -> -6dB
    // 46dB excursion
    // 0.1dB/unit
    int i = (int) Math.round((offset + 6.0) / 0.1);
    if (i < 0)
      i = 0;
    else if (i > 460)
      i = 460;
    bufferMapper.setUnsignedValue("dacd_offset", idx, i);
  }

  @Override
  public void set_dynamicParam_dacd_mode(int idx, boolean mode) {
    bufferMapper.setUnsignedValue("dacd_mode", idx, mode ? 1 : 0);
  }
}
