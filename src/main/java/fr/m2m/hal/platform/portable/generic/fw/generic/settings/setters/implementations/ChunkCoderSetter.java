/*
 * Writes coder-related settings into the parameter buffer through IBufferMapper. Several setters
 * first read the current word and change only some bits, so the three c_state_coder flags and the
 * three c_mux_coder bits can be set independently and in any order. The other setters overwrite
 * the whole value.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCoderSetter;

/**
 * Setters implementation of configuration related to the coder chunk.
 */
public class ChunkCoderSetter implements IChunkCoderSetter {

  private final IBufferMapper bufferMapper;

  /**
   * Constructor of the Object
   * 
   * @param bufferMapper
   *          the buffer mapper used to set variables
   */
  public ChunkCoderSetter(IBufferMapper bufferMapper) {
    this.bufferMapper = bufferMapper;
  }

  @Override
  public void set_staticParam_c_state_coder_quadratureMode(int coderIdx, boolean peaceMode) {
    // Coder indexes are zero-based and parameter names are one-based, so coderIdx 0 targets
    // c_state_coder1.
    coderIdx++;
    int value = bufferMapper.getUnsignedParam("c_state_coder" + coderIdx, 0);
    // Bit 0 of c_state_coder is the quadrature flag: peace mode clears it and keeps bits 1 and 2,
    // and otherwise it is set. Example: 0x07 becomes 0x06.
    if (peaceMode) {
      bufferMapper.setUnsignedValue("c_state_coder" + coderIdx, 0, value & 0x06);
    } else {
      bufferMapper.setUnsignedValue("c_state_coder" + coderIdx, 0, value | 0x01);
    }
  }

  @Override
  public void set_staticParam_c_state_coder_inputAB_inversion(int coderIdx,
          boolean invertInputs) {
    coderIdx++;
    int value = bufferMapper.getUnsignedParam("c_state_coder" + coderIdx, 0);
    // Bit 2 holds the A/B input inversion, and clearing it keeps bits 0 and 1.
    if (invertInputs) {
      bufferMapper.setUnsignedValue("c_state_coder" + coderIdx, 0, value | 0x04);
    } else {
      bufferMapper.setUnsignedValue("c_state_coder" + coderIdx, 0, value & 0x03);
    }
  }

  @Override
  public void set_staticParam_c_state_coder_invert(int coderIdx, boolean invertInputs) {
    coderIdx++;
    int value = bufferMapper.getUnsignedParam("c_state_coder" + coderIdx, 0);
    // Bit 1 holds the inversion flag, and clearing it keeps bits 0 and 2.
    if (invertInputs) {
      bufferMapper.setUnsignedValue("c_state_coder" + coderIdx, 0, value | 0x02);
    } else {
      bufferMapper.setUnsignedValue("c_state_coder" + coderIdx, 0, value & 0x05);
    }
  }

  @Override
  public void set_staticParam_inout_mux(boolean input1, boolean input2) {
    // The value is built from zero, so each call replaces both input bits and leaves no other bits
    // set.
    int value = 0;
    if (input1) {
      value |= 0x01;
    }
    if (input2) {
      value |= 0x02;
    }
    bufferMapper.setUnsignedValue("inout_mux", 0, value);
  }

  @Override
  public void set_staticParam_rollscan_enable(boolean isEnable) {
    bufferMapper.setUnsignedValue("rollscan_enable", 0, isEnable ? 1 : 0);
  }

  @Override
  public void set_staticParam_rollscan_press_duration(int time) {
    bufferMapper.setUnsignedValue("rollscan_press_duration", 0, time);
  }

  @Override
  public void set_staticParam_rollscan_en_raz(int isEnable) {
    bufferMapper.setUnsignedValue("rollscan_en_raz", 0, isEnable);
  }

  @Override
  public void set_staticParm_c_mux_coder(int coderIdx, boolean muxState) {
    // Coders 0, 1 and 2 own bits 0, 1 and 2 of c_mux_coder; any other index leaves the buffer
    // untouched.
    int value = bufferMapper.getUnsignedParam("c_mux_coder", 0);
    if (coderIdx == 0) {
      if (muxState) {
        bufferMapper.setUnsignedValue("c_mux_coder", 0, value | 0x01);
      } else {
        bufferMapper.setUnsignedValue("c_mux_coder", 0, value & 0x06);
      }
    } else if (coderIdx == 1) {
      if (muxState) {
        bufferMapper.setUnsignedValue("c_mux_coder", 0, value | 0x02);
      } else {
        bufferMapper.setUnsignedValue("c_mux_coder", 0, value & 0x05);
      }
    } else if (coderIdx == 2) {
      if (muxState) {
        bufferMapper.setUnsignedValue("c_mux_coder", 0, value | 0x04);
      } else {
        bufferMapper.setUnsignedValue("c_mux_coder", 0, value & 0x03);
      }
    }

  }

  @Override
  public void set_staticParam_c_simu_d(int coderIdx, boolean simuFwd) {
    // Names put the one-based index in the middle, so coder 0 writes c1_simu_d.
    coderIdx++;
    bufferMapper.setUnsignedValue("c" + coderIdx + "_simu_d", 0, simuFwd ? 1 : 0);
  }

  @Override
  public void set_staticParam_c_simu_v(int coderIdx, double periode) {
    // Computes 500000 / periode - 1, truncated and capped at 65535; for example, periode 1000
    // gives 499.
    coderIdx++;
    // T ->(1/2*T) F->(1/(F_s*2)*t=(2/2*T*10^6 => 10^6/((f*2))
    bufferMapper.setUnsignedValue("c" + coderIdx + "_simu_v", 0,
                                  Math.min((int) (1.0 / (periode) * (1000000.0 / 2.) - 1),
                                           65535));
  }
}
