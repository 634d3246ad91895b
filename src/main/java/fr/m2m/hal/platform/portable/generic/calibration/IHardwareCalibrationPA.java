package fr.m2m.hal.platform.portable.generic.calibration;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;

/**
 * PA gain calibration.
 *
 */
public interface IHardwareCalibrationPA extends IHardwareCalibration {
  /**
   *
   * @param chunkSetter
   */
  void configureLinearizationSettings(IChunkCalibrationPASetter chunkSetter);

  /**
   *
   * @param channel
   * @return the calibration table of the channel
   */
  short[] getCalibrationTableData(int channel);

  /**
   *
   * @param channel
   * @param data
   * @param lissage
   *      true --> Lissage de la courbe de linearisation calcule
   *      false --> Pas de lissage de la courbe de linearisation calcule
   * @return true on success
   */
  boolean setCalibrationTableData(int channel, short[] data, boolean lissage);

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
