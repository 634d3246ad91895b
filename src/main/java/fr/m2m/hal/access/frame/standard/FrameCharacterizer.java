/*
 * Checks the fixed start of a binary frame and hands the work to the characterizer for that
 * frame's version, for versions 5 to 13. The prefix is a marker int, a size int, a short that is
 * skipped, and then the version short, all read in native byte order. The ByteBuffer entry points
 * use absolute getters, so the buffer position is left where the caller put it, and the version
 * characterizer reads the frame from its start. getFrameVersion reads the same prefix directly
 * from a channel at an offset. The main method and its private helpers check a data file's start
 * and end markers, then print a text summary built from the returned characteristics.
 */
package fr.m2m.hal.access.frame.standard;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.IFrameCharacteristics;
import fr.m2m.hal.access.frame.IHeaderCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateCharacteristics;
import fr.m2m.hal.access.frame.v10.FrameCharacterizerV10;
import fr.m2m.hal.access.frame.v10.GateCharacterizerV10;
import fr.m2m.hal.access.frame.v10.HeaderCharacterizerV10;
import fr.m2m.hal.access.frame.v11.FrameCharacterizerV11;
import fr.m2m.hal.access.frame.v11.GateCharacterizerV11;
import fr.m2m.hal.access.frame.v11.HeaderCharacterizerV11;
import fr.m2m.hal.access.frame.v12.FrameCharacterizerV12;
import fr.m2m.hal.access.frame.v12.HeaderCharacterizerV12;
import fr.m2m.hal.access.frame.v12.dataSlotCharacterizerV12.GateCharacterizerV12;
import fr.m2m.hal.access.frame.v13.FrameCharacterizerV13;
import fr.m2m.hal.access.frame.v13.HeaderCharacterizerV13;
import fr.m2m.hal.access.frame.v13.dataSlotCharacterizerV13.GateCharacterizerV13;
import fr.m2m.hal.access.frame.v5.FrameCharacterizerV5;
import fr.m2m.hal.access.frame.v5.HeaderCharacterizerV5;
import fr.m2m.hal.access.frame.v6.FrameCharacterizerV6;
import fr.m2m.hal.access.frame.v6.HeaderCharacterizerV6;
import fr.m2m.hal.access.frame.v7.FrameCharacterizerV7;
import fr.m2m.hal.access.frame.v7.HeaderCharacterizerV7;
import fr.m2m.hal.access.frame.v8.FrameCharacterizerV8;
import fr.m2m.hal.access.frame.v8.HeaderCharacterizerV8;
import fr.m2m.hal.access.frame.v9.FrameCharacterizerV9;
import fr.m2m.hal.access.frame.v9.GateCharacterizerV9;
import fr.m2m.hal.access.frame.v9.HeaderCharacterizerV9;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SeekableByteChannel;
import java.util.Set;

/**
 * Every member shown is static, so callers use the dispatch methods directly without creating an
 * instance.
 */
public class FrameCharacterizer extends ACharacterizer {

  /**
   * Reads the marker at byte 0, the size at byte 4, an unused short at byte 8 and the version at
   * byte 10, all counted from the current position. A wrong marker throws IllegalStateException.
   * The position is left unchanged.
   */
  public static IFrameCharacteristics characterizeFrame(ByteBuffer frameData) {
    int pos = frameData.position();
    // Vérification du magic, lecture de la taille
    final int marker = frameData.getInt(pos);
    pos += Integer.BYTES;
    if (marker != -3232534)
      throw new IllegalStateException();

    // The size and the short after it are read only to step past them, and their values are
    // discarded.
    frameData.getInt(pos);
    pos += Integer.BYTES;

    // Extraction de la version
    frameData.getShort(pos);
    pos += Short.BYTES;
    final short version = frameData.getShort(pos);
    pos += Short.BYTES;

    return characterizeFrame(frameData, version);
  }

  /**
   * The buffer is passed on as it is, so its position must be at the frame start. A version
   * outside 5 to 13 throws UnsupportedOperationException.
   */
  public static IFrameCharacteristics characterizeFrame(ByteBuffer frameData, int version) {
    if (version == 5)
      return FrameCharacterizerV5.characterizeFrame(frameData);
    if (version == 6)
      return FrameCharacterizerV6.characterizeFrame(frameData);
    if (version == 7)
      return FrameCharacterizerV7.characterizeFrame(frameData);
    if (version == 8)
      return FrameCharacterizerV8.characterizeFrame(frameData);
    if (version == 9)
      return FrameCharacterizerV9.characterizeFrame(frameData);
    if (version == 10)
      return FrameCharacterizerV10.characterizeFrame(frameData);
    if (version == 11)
      return FrameCharacterizerV11.characterizeFrame(frameData);
    if (version == 12)
      return FrameCharacterizerV12.characterizeFrame(frameData);
    if (version == 13)
      return FrameCharacterizerV13.characterizeFrame(frameData);
    throw new UnsupportedOperationException();
  }

  /**
   * Makes the same prefix check as characterizeFrame but returns header characteristics only, from
   * the header characterizer for that version.
   */
  public static IHeaderCharacteristics characterizeHeader(ByteBuffer frameData) {
    int pos = frameData.position();
    // Vérification du magic, lecture de la taille
    final int marker = frameData.getInt(pos);
    pos += Integer.BYTES;
    if (marker != -3232534)
      throw new IllegalStateException();

    frameData.getInt(pos);
    pos += Integer.BYTES;

    // Extraction de la version
    frameData.getShort(pos);
    pos += Short.BYTES;
    final short version = frameData.getShort(pos);
    pos += Short.BYTES;

    return characterizeHeader(frameData, version);
  }

  public static IHeaderCharacteristics characterizeHeader(ByteBuffer frameData, int version) {
    if (version == 5)
      return HeaderCharacterizerV5.characterizeHeader(frameData);
    if (version == 6)
      return HeaderCharacterizerV6.characterizeHeader(frameData);
    if (version == 7)
      return HeaderCharacterizerV7.characterizeHeader(frameData);
    if (version == 8)
      return HeaderCharacterizerV8.characterizeHeader(frameData);
    if (version == 9)
      return HeaderCharacterizerV9.characterizeHeader(frameData);
    if (version == 10)
      return HeaderCharacterizerV10.characterizeHeader(frameData);
    if (version == 11)
      return HeaderCharacterizerV11.characterizeHeader(frameData);
    if (version == 12)
      return HeaderCharacterizerV12.characterizeHeader(frameData);
    if (version == 13)
      return HeaderCharacterizerV13.characterizeHeader(frameData);
    throw new UnsupportedOperationException();
  }

  /**
   * No buffer is read here, so the caller must already know the version, for example from
   * getFrameVersion. The offset comes from the header characterizer for that version.
   */
  public static int positionFrameIdFromHeader(int version) {
    if (version == 5)
      return HeaderCharacterizerV5.getFrameIdAddress();
    if (version == 6)
      return HeaderCharacterizerV6.getFrameIdAddress();
    if (version == 7)
      return HeaderCharacterizerV7.getFrameIdAddress();
    if (version == 8)
      return HeaderCharacterizerV8.getFrameIdAddress();
    if (version == 9)
      return HeaderCharacterizerV9.getFrameIdAddress();
    if (version == 10)
      return HeaderCharacterizerV10.getFrameIdAddress();
    if (version == 11)
      return HeaderCharacterizerV11.getFrameIdAddress();
    if (version == 12)
      return HeaderCharacterizerV12.getFrameIdAddress();
    if (version == 13)
      return HeaderCharacterizerV13.getFrameIdAddress();
    throw new UnsupportedOperationException();
  }

  /**
   * Reads only the 12 prefix bytes (three ints) starting at offset, which leaves the channel
   * positioned just after them. The version is bytes 10 and 11 of that block.
   */
  public static int getFrameVersion(SeekableByteChannel sbch, long offset)
      throws IOException {
    ByteBuffer frameData = ByteBuffer.allocate(3 * Integer.BYTES);
    // Native order has to match the byte order the frame was written in. The ByteBuffer overloads
    // leave setting the order to their callers.
    frameData.order(ByteOrder.nativeOrder());
    sbch.position(offset);
    sbch.read(frameData);
    int pos = 0;

    // Vérification du magic, lecture de la taille
    int marker = frameData.getInt(pos);
    pos += Integer.BYTES;
    if (marker != -3232534)
      throw new IllegalStateException();

    frameData.getInt(pos);
    pos += Integer.BYTES;

    // Extraction de la version
    frameData.getShort(pos);
    pos += Short.BYTES;
    short version = frameData.getShort(pos);
    pos += Short.BYTES;

    // The local buffer is reset here, but the version has already been read, so this has no effect
    // on the result.
    frameData.clear();

    return version;
  }

  /**
   * Unsupported versions throw UnsupportedOperationException, as in the other dispatchers.
   */
  public static int getHeaderSize(int version) {
    if (version == 5)
      return HeaderCharacterizerV5.getHeaderSize();
    if (version == 6)
      return HeaderCharacterizerV6.getHeaderSize();
    if (version == 7)
      return HeaderCharacterizerV7.getHeaderSize();
    if (version == 8)
      return HeaderCharacterizerV8.getHeaderSize();
    if (version == 9)
      return HeaderCharacterizerV9.getHeaderSize();
    if (version == 10)
      return HeaderCharacterizerV10.getHeaderSize();
    if (version == 11)
      return HeaderCharacterizerV11.getHeaderSize();
    if (version == 12)
      return HeaderCharacterizerV12.getHeaderSize();
    if (version == 13)
      return HeaderCharacterizerV13.getHeaderSize();
    throw new UnsupportedOperationException();
  }

  /**
   * 64 × 1024 × 1024 = 67,108,864 bytes limits how much of a data file is loaded. A smaller file
   * is loaded whole, which also keeps the int casts below within range.
   */
  private static int MAX_FRAME_SIZE = 64 * 1024 * 1024;

  /**
   * The path is built from the GEK_APP_HOME environment variable, and the summary is printed only
   * if the marker check passes.
   */
  public static void main(String[] args) {
    File domainDir = new File(System.getenv("GEK_APP_HOME") + "/DefaultRepository/inspection files");

    File dataFile = new File(domainDir, "TFM+FMC.capture_acq/data.bin");

    if (checkHeaderAndFooter(dataFile))
      printFrameInfoDescription(dataFile);
  }

  /**
   * Returns false when either marker is wrong or when any exception occurs; the exception's stack
   * trace is printed.
   */
  private static boolean checkHeaderAndFooter(File dataFile) {
    try (FileInputStream in = new FileInputStream(dataFile)) {
      int dataLimit = MAX_FRAME_SIZE;
      if (in.getChannel().size() < MAX_FRAME_SIZE) {
        dataLimit = (int) in.getChannel().size();
      }
      ByteBuffer bb = ByteBuffer.allocate(dataLimit);
      bb.order(ByteOrder.nativeOrder());
      in.getChannel().read(bb);

      // Without a flip, rewind only sets the position back to 0, so the limit stays at the loaded
      // size and absolute reads count from the file start.
      bb.rewind();
      int pos = bb.position();

      // Vérification du magic, lecture de la taille
      final int marker = bb.getInt(pos);
      pos += Integer.BYTES;
      if (marker != -3232534) {
        LogSettings.printLn("Bad HEADER !");
        return false;
      }
      int frameSize = bb.getInt(pos);
      pos += Integer.BYTES;

      // Recherche du marqueur de fin en sautant le bourrage à zéro
      for (pos = frameSize - 1; pos > frameSize - 8; pos--) {
        if (bb.get(pos) == 0)
          continue;
        final short marker2 = bb.getShort(pos - 1);
        if (marker2 != -12628) {
          LogSettings.printLn("Bad FOOTER (bad frame size computed ?)");
          // When the end marker does not match, the code searches the whole buffer for it to
          // report the size the file actually implies.
          int futurePos = searchFooter(bb);
          if (futurePos == -1) {
            LogSettings.printLn("Bad FOOTER (Footer not found !)");
            return false;
          }
          int futureSize = futurePos + 2;
          // The size is the end of the found marker, rounded up to a multiple of 8. Example: a
          // futurePos of 97 gives 99, and 99 % 8 = 3, so the size becomes 104. The printed delta
          // is frameSize minus this size.
          futureSize += futureSize % 8 > 0 ? 8 - (futureSize % 8) : 0;
          LogSettings.printLn("Size SW = " + frameSize + " Size FW = " + futureSize
              + " delta SW-FW=" + (frameSize - futureSize));
          return false;
        } else
          return true;
      }
      return true;
    } catch (Throwable t) {
      t.printStackTrace();
    }

    return false;
  }

  /**
   * remaining is the whole loaded size, because the caller rewound the buffer without flipping it.
   * The scan starts after the four-byte start marker and stops at size-2, so the two-byte read
   * stays in bounds. It returns the first matching offset, or -1 if there is none.
   */
  private static int searchFooter(ByteBuffer bb) {
    int size = bb.remaining();
    int pos = Integer.BYTES;
    for (pos = Integer.BYTES; pos < size - 1; pos++) {
      short sh = bb.getShort(pos);
      if (sh == -12628)
        return pos;
    }
    return -1;
  }

  /**
   * Loads the same capped part of the file again and characterizes it from byte 0. Errors are
   * printed, not thrown.
   */
  private static void printFrameInfoDescription(File dataFile) {
    try (FileInputStream in = new FileInputStream(dataFile)) {
      int dataLimit = MAX_FRAME_SIZE;
      if (in.getChannel().size() < MAX_FRAME_SIZE) {
        dataLimit = (int) in.getChannel().size();
      }
      ByteBuffer bb = ByteBuffer.allocate(dataLimit);
      bb.order(ByteOrder.nativeOrder());
      in.getChannel().read(bb);

      bb.rewind();
      // The position is 0 after rewind, so the frame prefix is read from the file's first bytes.
      IFrameCharacteristics frameCharacteristics = FrameCharacterizer.characterizeFrame(bb);

      System.out.println("##########################################################");
      System.out.println(dataFile.getAbsolutePath());
      System.out.println("##########################################################");
      System.out.println(buildFrameInfoDescription(frameCharacteristics));
      System.out.println("##########################################################");
      System.out.println("##########################################################");
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  private static String buildFrameInfoDescription(IFrameCharacteristics iframeCharacteristics) {
    StringBuilder description = new StringBuilder();
    description.append("Frame info :");
    description.append(System.lineSeparator());
    description.append("Frame version : ");
    description.append(iframeCharacteristics.getFrameVersion());
    description.append(System.lineSeparator());
    description.append("Frame settings id : ");
    description.append(iframeCharacteristics.getSettingsMajorId());
    description.append(".");
    description.append(iframeCharacteristics.getSettingsMinorId());
    description.append(System.lineSeparator());
    description.append("Frame size : ");
    description.append(iframeCharacteristics.getFrameSize());
    description.append(System.lineSeparator());
    description.append("Dataslot size : ");
    description.append(iframeCharacteristics.getDataSlotSize());
    description.append(System.lineSeparator());
    description.append("Maxslot size : ");
    description.append(iframeCharacteristics.getMaxSlotSize());
    description.append(System.lineSeparator());
    description.append("Salvo count : ");
    description.append(iframeCharacteristics.getSalvoCount());
    description.append(System.lineSeparator());

    // Each salvo gets one line with its shot count, one line listing every shot size, and a block
    // for its gates.
    for (int salvoIndex = 0; salvoIndex < iframeCharacteristics.getSalvoCount(); salvoIndex += 1) {
      description.append("Salvo #");
      description.append(salvoIndex);
      description.append(System.lineSeparator());
      description.append("--- Shot count :");
      description.append(iframeCharacteristics.getShotCount(salvoIndex));
      description.append(System.lineSeparator());

      for (int shotIndex = 0; shotIndex < iframeCharacteristics.getShotCount(salvoIndex); shotIndex += 1) {
        description.append("  #");
        description.append(shotIndex);
        description.append(" size=");
        description.append(iframeCharacteristics.getShotSize(salvoIndex, shotIndex));
      }
      description.append(System.lineSeparator());

      // Gates info
      Set<Integer> gateIds = iframeCharacteristics.getDataIds(salvoIndex);
      Set<Integer> peakGateIds = iframeCharacteristics.getPeakGateIds(salvoIndex);
      Set<Integer> signalGateIds = iframeCharacteristics.getSignalGateIds(salvoIndex);
      description.append("--- Gate count :");
      description.append(gateIds.size());
      description.append(System.lineSeparator());
      for (int gateId : gateIds) {
        description.append("--- --- Gate id");
        description.append(gateId);
        description.append(System.lineSeparator());
        if (peakGateIds.contains(gateId)) {
          description.append("--- --- Peak Gate data size  ");
          // Data sizes are queried for shot 0 only, for both peak gates and signal gates.
          description.append(iframeCharacteristics.getPeakGateDataSize(salvoIndex, 0, gateId));
          description.append(System.lineSeparator());
        }
        if (signalGateIds.contains(gateId))
          for (int compression : iframeCharacteristics.getGateCompressionFactors(salvoIndex, gateId)) {
            description.append("--- --- Signal Gate data size (compression x" + compression + ") ");
            description.append(iframeCharacteristics.getSignalGateDataSize(salvoIndex, 0, gateId, compression));
            description.append(System.lineSeparator());
          }
      }
      description.append("------------------------------------------");
      description.append(System.lineSeparator());
    }
    return description.toString();
  }

  /**
   * Versions 5 to 9 all go to GateCharacterizerV9, and versions 10 to 13 each go to their own
   * characterizer. Any other version falls through the switch to the exception.
   */
  public static IGateCharacteristics caraterizeGate(ByteBuffer iUnframedUnpacked, int iFrameVersion) {
    switch (iFrameVersion) {
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
        return GateCharacterizerV9.characterizeGate(iUnframedUnpacked);
      case 10:
        return GateCharacterizerV10.characterizeGate(iUnframedUnpacked);
      case 11:
        return GateCharacterizerV11.characterizeGate(iUnframedUnpacked);
      case 12:
        return GateCharacterizerV12.characterizeGate(iUnframedUnpacked);
      case 13:
        return GateCharacterizerV13.characterizeGate(iUnframedUnpacked);
    }
    throw new UnsupportedOperationException();
  }

}
