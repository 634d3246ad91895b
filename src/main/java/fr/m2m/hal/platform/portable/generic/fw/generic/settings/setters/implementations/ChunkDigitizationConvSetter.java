/*
 * Writes conv settings into the parameter buffer through IBufferMapper. The constructor reads
 * limits and channel counts from IPlatformProperties and asks the mapper which optional parameters
 * exist. Later setters use those results to choose parameter names, to reject values, or to skip
 * writes that the loaded mapping does not support. Per-channel enable and attenuator bits are
 * read, modified and written back, so the other channels keep their state.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;

/**
 *
 * Setters implementation of configuration related to the digitization conv chunk
 *
 */
public class ChunkDigitizationConvSetter implements IChunkDigitizationConvSetter {

  private final IBufferMapper bufferMapper;
  /**
   * A count of 1 means a single unsuffixed hv_pulse_voltage_conv parameter that only group 0 may
   * use; otherwise names carry a one-based group suffix.
   */
  private final int hv_pulse_voltage_conv_count;
  private final int min_voltage_cv;
  private final int max_voltage_cv;
  private final int conv_rx_count;
  private final boolean blanking_available;
  private final boolean vca_power_down_available;

  /**
   * Constructor of object
   *
   * @param confPlatform
   *          the platform configuration
   * @param bufferMapper
   *          a buffer Mapper used to set variable
   */
  public ChunkDigitizationConvSetter(IPlatformProperties confPlatform, IBufferMapper bufferMapper) {
    this.bufferMapper = bufferMapper;
    hv_pulse_voltage_conv_count = bufferMapper.countParam("hv_pulse_voltage_conv");
    // Ceiling and floor keep the integer voltage window inside the platform's fractional limits;
    // for example, 10.2..99.8 becomes 11..99.
    this.min_voltage_cv = (int) Math.ceil(confPlatform.getConvPulseTensionMinSettingFw());
    this.max_voltage_cv = (int) Math.floor(confPlatform.getConvPulseTensionMaxSettingFw());
    this.conv_rx_count = confPlatform.getCountOfConvChannelReceptionMax();
    // An optional feature is enabled only when the mapper counts exactly one matching parameter
    // for it.
    blanking_available = bufferMapper.countParam("cv_vca2615_blanking_delay") == 1;
    vca_power_down_available =
            bufferMapper.countParam("cv_vca2615_vga_pwd") == 1
                    && bufferMapper.countParam("cv_vca2615_lnp_pwd") == 1;
  }

  @Override
  public void set_staticParam_hv_pulse_voltage_conv(int convTxGroupID, int voltage) {
    if (voltage < min_voltage_cv || voltage > max_voltage_cv) {
      throw new HALInvalidValueException("hv_pulse_voltage_conv", voltage);
    }

    if (hv_pulse_voltage_conv_count == 1) {
      if (convTxGroupID != 0) {
        throw new HALInvalidValueException("Only one group conv ht !");
      }
      bufferMapper.setUnsignedValue("hv_pulse_voltage_conv", 0, voltage);
    } else {
      bufferMapper.setUnsignedValue("hv_pulse_voltage_conv" + (convTxGroupID + 1), 0, voltage);
    }
  }

  /**
   * Sampling frequency values in MHz for the conv board by decreasing order.
   *
   */
  private enum Freq_echantillonnage {
    /**
     * Entry k stands for 100 / (k + 1) MHz; only the number of entries is used here, to bound the
     * coefficient.
     */
    F100MHZ,
    F50MHZ,
    F33MHZ,
    F25MHZ,
    F20MHZ,
    F16MHZ,
    F14MHZ,
    F12MHZ,
    F11MHZ,
    F10MHZ,
    F9MHZ,
    F8MHZ,
    F7MHZ,
  }

  /**
   * get the sampling coefficient corresponding to the given frequency
   *
   * @param period
   *          the sampling frequency in MHz
   * @return the sampling coefficient value
   */
  private int getSamplingCoeff(double period) {

    // The coefficient is the divider minus one: 100 / 25 gives 4, so the result is 3 (F25MHZ), and
    // results are clamped to 0..12.
    int min = bufferMapper.round(100. / period, 1.) - 1;
    if (min < 0)
      min = 0;
    else if (min >= Freq_echantillonnage.values().length)
      min = Freq_echantillonnage.values().length - 1;
    return min;
  }

  @Override
  public void set_staticParam_gl_sampling_cv(int convRxGroupID, double frequency) {
    bufferMapper.setUnsignedValue("gl_sampling_cv" + (convRxGroupID + 1), 0,
                                  getSamplingCoeff(frequency));
  }

  @Override
  public void set_dynamicParam_pg_conv_activ_ch(int convTxGroupID, int convTxChannel,
          boolean isOn) {
    // Each channel owns one bit of its group's pg_conv_activ_ch word; for example, switching
    // channel 3 on sets 0x08.
    int value = bufferMapper.getUnsignedParam("pg_conv_activ_ch", convTxGroupID);
    if (isOn) {
      value |= 1 << convTxChannel;
    } else {
      value &= ~(1 << convTxChannel);
    }
    bufferMapper.setUnsignedValue("pg_conv_activ_ch", convTxGroupID, value);
  }

  @Override
  public void set_dynamicParam_pg_pulse_width_conv(int convTxGroupID, int convTxChannelIdx,
          double width) {
    // The width is stored in steps of 2.5 through the mapper's rounding; when blanking is
    // available, the blanking delay follows as width plus 400, in steps of 10.
    bufferMapper.setUnsignedValue("pg_pulse_width_conv" + (convTxChannelIdx + 1), convTxGroupID,
                                  bufferMapper.round(width, 2.5));
    if (blanking_available) {
      bufferMapper.setUnsignedValue("cv_vca2615_blanking_delay", convTxGroupID,
                                    bufferMapper.round(400.0 + width, 10.0));
    }
  }

  @Override
  public void set_dynamicParam_loisRetardEmission_cv(int convTxGroupID, int convTxChannelIdx,
          double delay) {
    // The delay is multiplied by 1000 before being rounded to steps of 2.5.
    bufferMapper.setUnsignedValue("pg_start_pulse_conv" + (convTxChannelIdx + 1), convTxGroupID,
                                  bufferMapper.round(delay * 1000., 2.5));

  }

  @Override
  public void set_dynamicParam_conv_pipe_delay(int convTxGroupID, double pipeDelay, double period) {
    // The divisor is 100 / period truncated to an integer. For example, period 10 and pipeDelay 50
    // give 5000 / 10 + 0.5, which is stored as 500.
    bufferMapper.setUnsignedValue("conv_pipe_delay", convTxGroupID,
                                  (int) (pipeDelay * 100 / ((int) (1 / (period) * 100)) + 0.5));
  }

  @Override
  public void set_staticParam_conv_attenuator(int convRxChannelIdx, boolean isOn) {
    // The channel index is checked against the platform's maximum receive channel count, and only
    // the low four bits of conv_attn are written back.
    if (convRxChannelIdx < 0 || convRxChannelIdx >= conv_rx_count)
      throw new HALInvalidValueException("conv_attenuator: channelIdx", convRxChannelIdx);
    int attn = bufferMapper.getUnsignedParam("conv_attn", 0);
    if (isOn) {
      attn |= 1 << convRxChannelIdx;
    } else {
      attn &= ~(1 << convRxChannelIdx);
    }
    bufferMapper.setUnsignedValue("conv_attn", 0, attn & 0xf);
  }

  @Override
  public void set_staticParam_conv_enable_vca(boolean enable) {
    // Without both power-down parameters the call does nothing; otherwise the same flag goes to
    // both cv_vca2615 power-down entries.
    if (vca_power_down_available) {
      bufferMapper.setBoolean("cv_vca2615_vga_pwd", 0, enable);
      bufferMapper.setBoolean("cv_vca2615_lnp_pwd", 0, enable);

    }
  }
}
