package fr.m2m.hal.platform.portable.generic.calibration;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationConvSetter;

/**
 * Conv gain calibration used when legacy conv gain calibration is disabled. Its tables reach the
 * firmware through IChunkCalibrationConvSetter rather than being applied on the host.
 */
public interface IHardwareCalibrationConv extends IHardwareCalibration {
  /**
   *
   * @param chunkSetter
   */
  void configureLinearizationSettings(IChunkCalibrationConvSetter chunkSetter);

  /**
   *
   * @param channel
   * @return the calibration table of the channel
   */
  short[] getCalibrationTableData(int channel);

  /**
   *
   * @param channel
   * @param tensionRef
   * @param lissage
   * @param resolution
   * @return true on success
   */
  boolean setCalibrationTableData(int channel, double[] tensionRef, boolean lissage, double resolution);

  /**
   *
   * @param channel
   * @return true on success
   */
  boolean resetCalibrationTable(int channel);

  /**
   *
   * @param channel
   * @return true on success
   */
  boolean reloadCalibration(int channel);

}
