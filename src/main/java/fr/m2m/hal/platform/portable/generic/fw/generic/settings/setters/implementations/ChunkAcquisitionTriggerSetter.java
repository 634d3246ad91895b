/*
 * Writes event-acquisition trigger settings into the shared parameter buffer through
 * IBufferMapper, with each setter storing one named parameter at index 0.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTriggerSetter;

/**
 * Setters implementation of configuration related to the event chunk.
 */
public class ChunkAcquisitionTriggerSetter implements IChunkTriggerSetter {

  private final IBufferMapper bufferMapper;

  /**
   * Constructor of the object
   * 
   * @param bufferMapper
   *          the buffer mapper used to set variables
   */
  public ChunkAcquisitionTriggerSetter(IBufferMapper bufferMapper) {
    this.bufferMapper = bufferMapper;
  }

  @Override
  public void set_staticParam_sq_acq_mode(Sq_acq_mode sq_acq_mode) {
    int value;
    // Translates the acquisition mode into its numeric code, AUCUN 0 through RS232 7 in the order
    // listed; any other constant throws HALUnsupportedOperationException before anything is
    // written.
    switch (sq_acq_mode) {
      case AUCUN:
        value = 0;
        break;
      case CODEUR1:
        value = 1;
        break;
      case CODEUR2:
        value = 2;
        break;
      case CODEUR3:
        value = 3;
        break;
      case TIMER_SOFT:
        value = 4;
        break;
      case TRIGGER_IN:
        value = 5;
        break;
      case SYNCHRO_IN:
        value = 6;
        break;
      case RS232:
        value = 7;
        break;
      default:
        throw new HALUnsupportedOperationException();
    }
    bufferMapper.setUnsignedValue("sq_acq_mode", 0, value);
  }

  @Override
  public void set_staticParam_c_timer_soft(int period) {
    // The period is passed through unchanged, with no range check at this level.
    bufferMapper.setUnsignedValue("c_timer_soft", 0, period);
  }

  @Override
  public void set_staticParam_c_timer_soft_visualization(int period) {
    // The visualization period is stored under the name c_timer_soft_display, which differs from
    // the method's name.
    bufferMapper.setUnsignedValue("c_timer_soft_display", 0, period);
  }

  /**
   * Apply value in the group
   * 
   * @param value
   *          value of the trigger fpga code
   */
  @Override
  public void set_staticParam_c_cnt_top_coder(int value) {
    bufferMapper.setUnsignedValue("c_cnt_top_coder", 0, value);
  }

  @Override
  public void set_staticParam_codeur_inhib_actif(boolean isEnable) {
    // Stored through setBoolean rather than as a 0/1 unsigned value.
    bufferMapper.setBoolean("codeur_inhib_actif", 0, isEnable);
  }

}
