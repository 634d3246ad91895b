package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

/**
 * The footer starts right after the header and the shot, FMC, software and autotest blocks. The
 * footer is 6 bytes plus the padding that brings the whole frame up to a multiple of 8 bytes.
 */
public abstract class AGenericFrameSize implements IFrameSize {

  private static final int FRAME_SIZE_PADDING_BLOCK_SIZE = 8;

  @Override
  public int getFrameFooterAddress(IFullSettingsData settings) {
    return getFrameHeaderSize() + getShotBlockSize(settings) + getFMCBlockSize(settings) + getSwBlockSize(settings) + getAutotestBlockSize(settings);
  }

  @Override
  public int getFrameFooterSize(IFullSettingsData settings) {
    return getFrameFooterSize(getFrameFooterAddress(settings), true);
  }

  /**
   * Return the size of the frame footer.
   * 
   * @param addPadding
   *            Add the padding bytes at the end of the frame footer. It ensures that the frame
   *            size is multiple of 8 bytes.
   */
  private int getFrameFooterSize(int frameFooterAdress, boolean addPadding) {
    int size = 6;

    if (addPadding) {
      // Padding is measured from the footer's end, not its start. For example, a footer at 100
      // ends at 106 and gets 2 padding bytes, giving a frame of 108.
      size += getAlignmentPaddingCount(frameFooterAdress + size);
    }

    return size;
  }

  // ----------------------------------------------------------------------------//
  // ---- TOOLS -------------------------------------------------------------//
  // ----------------------------------------------------------------------------//

  /**
   * Return the number of dummy bytes for {8 Bytes} align frame footer.
   */
  private final int getAlignmentPaddingCount(int address) {
    int paddingByteCount = 0;
    if (address % FRAME_SIZE_PADDING_BLOCK_SIZE != 0) {
      // The result is always between 0 and 7, and an address that is already aligned gets no
      // padding.
      paddingByteCount = FRAME_SIZE_PADDING_BLOCK_SIZE - (address % FRAME_SIZE_PADDING_BLOCK_SIZE);
    }
    return paddingByteCount;
  }

  @Override
  public int getFrameSize(IFullSettingsData settings) {
    int address = getFrameFooterAddress(settings);
    int size = address + getFrameFooterSize(address, true);
    return size;
  }

}
