/*
 * Sizes a TFM grid (TOF point counts along X and Y, plus pixel counts) for a zone. It also
 * converts per-element TOF tables from a short buffer into the firmware's double buffer for
 * emission and reception, and writes a firmware TOF byte buffer to a semicolon-separated text
 * file. The optimized sizing starts from a pitch-based grid and falls back to the ratio-based
 * sizing when the grid has too few pixels. Both conversions move the source and destination
 * positions to one slot per grid index and then call the inherited putFwTof. A set makes sure each
 * slot is converted only once per call.
 */
package fr.m2m.hal.platform.portable.mantis.fw.tfm.tools;

import fr.cea.impact.core.utils.SecondDegreResolver;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.tools.tfm.ITFMAreaProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.AGekkoGenericFwTFMTools;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.TFMAreaProperties;
import fr.m2m.hal.settings.data.interfaces.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.ITimeslotTFM;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.ShortBuffer;
import java.util.HashSet;
import java.util.Set;

public class MantisFwTFMTools extends AGekkoGenericFwTFMTools
{
  /**
   * Constructor
   *
   * @param fwProperties the firmware properties
   * @param platformTools the platform tools
   */
  public MantisFwTFMTools(IGekkoFwTFMProperties fwProperties, IPlatformTools platformTools)
  {
    super(fwProperties, platformTools);
  }

  @Override
  public ITFMAreaProperties computeTFMAreaProperties(double width, double height, double resolution)
  {
    // The firmware's single-TFM TOF limit caps the requested count.
    final int tofCountMaxTFMSingle = getFwProperties().getTFMTofCountMax();

    // Scales the resolution by 1024 and rounds it, so a resolution of 0.5 asks for 512 TOF points
    // before the cap is applied.
    int tofCountMax = (int)Math.round((resolution * 1024));

    if (tofCountMax > tofCountMaxTFMSingle)
    {
      tofCountMax = tofCountMaxTFMSingle;
    }

    // Compute Tof X from Y
    // We define (Tof X - 1) / (Tof Y - 1) = height / width
    // From that we find X^2 + ((height / width) - 1) * X - (height / width) * tofMax = 0

    double a = 1;
    // With a = 1, the quadratic is X² + bX + c = 0; a square zone gives b = 0 and c =
    // -tofCountMax, so a cap of 1024 gives X = 32.
    double b = (height / width) - 1;
    double c = -(height / width) * tofCountMax;
    SecondDegreResolver secondDegreResolver = new SecondDegreResolver(a, b, c);
    int tofX;

    // The cast truncates the root toward zero.
    if (secondDegreResolver.getCountOfRealSolution() == 1)
    {
      tofX = (int)secondDegreResolver.getX1();
    }
    else if (secondDegreResolver.getCountOfRealSolution() == 2)
    {
      // For positive dimensions and cap, c is negative, so the product of the roots is negative:
      // one root is positive and one is negative, and taking the larger picks the positive one.
      tofX = (int)(secondDegreResolver.getX1() > secondDegreResolver.getX2() ? secondDegreResolver.getX1() : secondDegreResolver.getX2());
    }
    else
    {
      // Without a real root, no grid size can be derived.
      throw new HALInternalException("Can not find count of TOF X !");
    }

    // Y computation
    int tofY = tofCountMax / tofX;
    // tofY is floor(tofCountMax / tofX), so tofX * tofY never exceeds the capped count; with a cap
    // of 1024 and tofX = 32, tofY is 32.
    int countPixelX = getCountOfPixel(tofX);
    int countPixelZ = getCountOfPixel(tofY);

    // The last argument is the firmware maximum, not the capped tofCountMax.
    return new TFMAreaProperties(tofX, tofY, countPixelX, countPixelZ, getFwProperties().getTFMTofCountMax());
  }

  @Override
  public ITFMAreaProperties computeTFMAreaOptimizedProperties(double zone_X_mm, double zone_Z_mm, double Pitch)
  {
    ITFMAreaProperties result;
    // Calcul du nombre de pixels
    int countPixelsMin = computeTFMPixelCountMin();

    // Calcul du nombre souhaite de points sur les directions X/Y
    int xAxisCount = (int)Math.ceil(zone_X_mm / Pitch);
    // The X axis count comes from zone_X_mm and the Z axis count from zone_Z_mm.
    int zAxisCount = (int)Math.ceil(zone_Z_mm / Pitch);

    // Calcul du nombre de points en X/Y
    int tofX = (int)(Math.ceil((xAxisCount - 1) / 8f) + 1);
    // Each TOF count is ceil((n - 1) / 8) + 1, one TOF point for every eight samples plus the end
    // point: 100 samples give ceil(99 / 8) + 1 = 14.
    int tofY = (int)(Math.ceil((zAxisCount - 1) / 8f) + 1);
    int pixelX = getCountOfPixel(tofX);
    int pixelZ = getCountOfPixel(tofY);

    // Create TFM area properties
    result = new TFMAreaProperties(tofX, tofY, pixelX, pixelZ, getFwProperties().getTFMTofCountMax());

    // Calcul du nombre de pixel necessaire
    int expectedPixels = result.getPixelX() * result.getPixelZ();

    // The fallback runs only when the pitch-based grid gives fewer pixels than the firmware
    // minimum.
    if (expectedPixels < countPixelsMin)
    {
      // Solution n=1
      //  1) recherche de Xmax sous la contrainte X*SQRT(countPixelsMin/X)=Ny a Y fixe
      //  2) recherche TofX TofY a partir de countPixelsMin et Xmax
      double Xmax = computeTofXMax(zone_X_mm, zone_Z_mm, countPixelsMin);
      // Adding 1.5 and truncating rounds (Xmax - 1) / 8 + 1 to the nearest integer: Xmax = 100
      // gives 12.375 + 1.5 = 13.875, which truncates to 13.
      tofX = (int)((Xmax - 1) / 8f + 3f / 2f);
      tofY = (int)(((double)countPixelsMin / Xmax - 1) / 8f + 3f / 2f);

      // Create TFM area properties
      result = computeTFMAreaProperties(tofX, tofY, getFwProperties().getTFMTofCountMax());
    }
    return result;
  }

  @Override
  public void convertCivaTofToFWTofE(ShortBuffer src, DoubleBuffer dest, int tofCountMax, ISalvoTFM settingsTFM)
  {
    // The source stride tofCountMax must be even, or the conversion is refused before any buffer
    // is touched.
    if (((tofCountMax % 2) != 0))
    {
      throw new HALInternalException("Invalid TOF count max (must be %2)");
    }
    double samplingFrequency = settingsTFM.getTransducerReception().getSamplingFrequency();
    // One destination slot holds X * Y doubles, the firmware grid for one emission index.
    int tofXTFMCountMax = settingsTFM.getTofXCount() * settingsTFM.getTofYCount();

    // Several timeslots can share an emission grid index; the set converts that slot only the
    // first time it is seen.
    Set<Integer> converteds = new HashSet<Integer>();

    for (int i = 0; i < settingsTFM.getTimeslotCount(); i++)
    {
      ITimeslotTFM timeslot = settingsTFM.getTimeslot(i);

      int firstStepIndex = timeslot.getEmissionTofGridIndex();

      if (!converteds.contains(firstStepIndex))
      {
        // The source slot stride is tofCountMax shorts and the destination slot stride is X * Y
        // doubles, both indexed by the emission grid index.
        src.position(timeslot.getEmissionTofGridIndex() * tofCountMax);
        dest.position(timeslot.getEmissionTofGridIndex() * tofXTFMCountMax);

        putFwTof(samplingFrequency, src, dest, tofXTFMCountMax);
        converteds.add(firstStepIndex);
      }
    }
  }

  @Override
  public void convertCivaTofToFWTofR(ShortBuffer src, DoubleBuffer dest, int tofCountMax, ISalvoTFM tfm)
  {
    if (((tofCountMax % 2) != 0))
    {
      throw new HALInternalException("Invalid TOF count max (must be %2)");
    }
    // Works like the emission conversion, but the source slot comes from the physical channel
    // mapping and the destination slot from the reception grid index.
    double samplingFrequency = tfm.getTransducerReception().getSamplingFrequency();
    int tofXTFMCountMax = tfm.getTofXCount() * tfm.getTofYCount();

    Set<Integer> converteds = new HashSet<Integer>();

    for (int i = 0; i < tfm.getTimeslotCount(); i++)
    {
      ITimeslotTFM timeslot = tfm.getTimeslot(i);
      Set<Integer> activeChannels = timeslot.getReceptionActiveChannels();

      for (int j : activeChannels)
      {
        // The set is keyed by channel number, so when a channel is active in several timeslots,
        // only the first timeslot sets its grid slot and delay.
        if (!converteds.contains(j))
        {
          src.position(tfm.getTransducerReception().getChannelMapping(j) * tofCountMax);
          dest.position(timeslot.getReceptionTofGridIndex(j) * tofXTFMCountMax);

          // The per-channel reception delay is passed so putFwTof can apply it while converting.
          putFwTof(samplingFrequency, src, dest, tofXTFMCountMax, timeslot.getReceptionDelay(j));
          converteds.add(j);
        }
      }
    }
  }

  @Override
  public void exportFwTofToCSV(File tofDumpFile, ByteBuffer dataTofFpga, int countChannel, int countTofMax, ISalvoTFM settingsTFM)
  {
    try
    {
      try (FileWriter fw = new FileWriter(tofDumpFile);)
      {
        int tofCountX = settingsTFM.getTofXCount();
        int tofCounterX = 0;
        // The position is rewound and the byte order set before the view is created, because
        // asShortBuffer starts at the current position and keeps the order in force at creation.
        dataTofFpga.rewind();
        dataTofFpga.order(ByteOrder.nativeOrder());
        ShortBuffer tofFwe = dataTofFpga.asShortBuffer();

        for (int i = 0; i < countChannel; i++)
        {
          tofCounterX = 0;
          fw.write("Channel #:" + ";" + i + "\n");

          for (int j = 0; j < countTofMax; j++)
          {
            // The short is widened with sign extension before masking, so -1 is written as
            // 2147483647 while non-negative values are unchanged.
            fw.write((tofFwe.get() & 0x7FFFFFFF) + ";");

            tofCounterX += 1;

            // A line break after every tofCountX values puts one X row on each line; each channel
            // then reads countTofMax shorts in sequence.
            if (tofCounterX >= tofCountX)
            {
              tofCounterX = 0;
              fw.write("\n");
            }
          }
          fw.write("\n");
        }
      }
    }
    catch (IOException e)
    {
      // The IOException is rethrown unchecked, and try-with-resources has already closed the
      // writer.
      throw new RuntimeException(e);
    }
  }
}
