/*
 * Holds the collaborators that concrete acquisition-information generators need: platform
 * properties, firmware properties, platform tools and two frame-size calculators, all supplied
 * once at construction and exposed through getters. No computation happens here; subclasses read
 * these values to build acquisition information.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;

public abstract class AGenericFwGenericAcquisitionInformationGenerator implements IAcquisitionInformationGenerator {

  final private IPlatformProperties platformProperties;
  final private IHALFirmwareProperties fwProperties;
  final private IPlatformTools tools;
  /**
   * Returned by getFrameSizeFw; the settings generator reads this one to lay out the header, FMC,
   * shot and footer blocks of the frame.
   */
  final private IFrameSize frameSizeFw;
  final private IFrameSize frameSizeSw;

  public AGenericFwGenericAcquisitionInformationGenerator(final IPlatformProperties pp, final IHALFirmwareProperties fw, final IPlatformTools tools, final IFrameSize frameSizeFw, final IFrameSize frameSizeSw) {
    platformProperties = pp;
    fwProperties = fw;
    this.tools = tools;
    this.frameSizeFw = frameSizeFw;
    this.frameSizeSw = frameSizeSw;
  }

  @Override
  public IFrameSize getFrameSizeFw() {
    return frameSizeFw;
  }

  @Override
  public IFrameSize getFrameSizeSw() {
    return frameSizeSw;
  }

  public IPlatformProperties getPlatformProperties() {
    return platformProperties;
  }

  public IHALFirmwareProperties getFwProperties() {
    return fwProperties;
  }

  public IPlatformTools getTools() {
    return tools;
  }
}
