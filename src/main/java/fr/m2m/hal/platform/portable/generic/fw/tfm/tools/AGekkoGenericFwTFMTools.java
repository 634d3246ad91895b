package fr.m2m.hal.platform.portable.generic.fw.tfm.tools;

import fr.cea.impact.core.utils.SecondDegreResolver;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.fw.tools.tfm.ITFMAreaProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.tools.AGekkoGenericFwGenericTools;
import fr.m2m.hal.settings.data.interfaces.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.ITimeslotTFM;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.ShortBuffer;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Gekko generic firmware TFM tools
 * 
 */
public abstract class AGekkoGenericFwTFMTools extends AGekkoGenericFwGenericTools implements IFwTFMTools {

   /**
    * Reference TOF count
    */
   public static final int REFERENCE_TOF_COUNT = 1024;

   /**
    * Gekko generic firmware TFM properties
    */
   private final IGekkoFwTFMProperties fwProperties;

   /**
    * Constructor
    * 
    * @param fwProperties firmware properties
    * @param tools platform tools
    */
   public AGekkoGenericFwTFMTools(IGekkoFwTFMProperties fwProperties, IPlatformTools tools) {
      super(tools);

      this.fwProperties = fwProperties;
   }

   @Override
   public int computeTFMPixelCountMin() {
      // Uses the smallest resolution factor. If the list is empty, resFactor stays at
      // Double.MAX_VALUE.
      double resFactor = Double.MAX_VALUE;
      for (Double val : fwProperties.getTFMResolutionFactorList()) {
         if (val < resFactor) {
            resFactor = val;
         }
      }

      // Compute maximum TOF param to reach the minimum pixel count : known resFactor * REFERENCE_TOF_COUNT
      int tofParam = (int) Math.sqrt(REFERENCE_TOF_COUNT * resFactor);
      int tofParamPixelEquivalent = getCountOfPixel(tofParam);

      return tofParamPixelEquivalent * tofParamPixelEquivalent;
   }

   public IGekkoFwTFMProperties getFwProperties() {
      return fwProperties;
   }

   /**
    * Compute value of tofX to have square pixel on a grid with dx= xSize (H) and dz= zSize (W).<br>
    * zSize should be <= to x size.
    * 
    * @param xSize grid x size
    * @param zSize grid z size
    * @param countOfTofMax max count of TOF
    * @return rounded countOfTofX
    */
   public static int computeTofXMax(double xSize, double zSize, int countOfTofMax) {
      // Solves x^2 = (zSize/xSize) * countOfTofMax and keeps the positive root. A negative ratio
      // has no real root and throws.
      SecondDegreResolver resolver = new SecondDegreResolver(1.0, 0, -((zSize / xSize) * countOfTofMax));
      int tofx = 0;
      if (resolver.getCountOfRealSolution() == 1) {
         tofx = (int) resolver.getX1();
      } else if (resolver.getCountOfRealSolution() == 2) {
         tofx = (int) (resolver.getX1() > resolver.getX2() ? resolver.getX1() : resolver.getX2());
      } else {
         throw new HALInternalException("Can not find count of TOF X !");
      }
      // Clamped to [2, countOfTofMax/2]. Example: xSize = zSize and countOfTofMax 512 gives
      // sqrt(512) = 22.6, which becomes 22.
      if (tofx > countOfTofMax / 2) {
         tofx = countOfTofMax / 2;
      } else if (tofx < 2) {
         tofx = 2;
      }

      return tofx;
   }

   @Override
   public ITFMAreaProperties computeTFMAreaProperties(double xSize, double zSize, double tofLimit) {
      int countOfTofMax = getFwProperties().getTFMTofCountMax();
      // tofLimit is a fraction of REFERENCE_TOF_COUNT. For example, 0.5 gives 512, then the count
      // is capped at the firmware maximum.
      int countOfTof = (int) Math.round(tofLimit * REFERENCE_TOF_COUNT);
      if (countOfTof > countOfTofMax) {
         countOfTof = countOfTofMax;
      }

      // Compute count of TOF for top bank
      int countOfTofPerBank = countOfTof / 2;
      // Compute tofx and then tofz
      int tofX = computeTofXMax(xSize / 2.0, zSize, countOfTofPerBank);
      // Max count of TOF Z
      int tofZ = countOfTofPerBank / tofX;
      // Is a total of tof X, (Za+Zb), more than max count of tof partition power 2
      if (tofZ * tofX > (getFwProperties().getTFMTofCountMax() / 2) - tofX) {
         tofZ--;
      }

      return (computeTFMAreaProperties(tofX, 2 * tofZ, getFwProperties().getTFMTofCountMax()));
   }

   @Override
   public ITFMAreaProperties computeTFMAreaOptimizedProperties(double xSize, double zSize, double tofLimit) {
      int minPixelCount = this.computeTFMPixelCountMin();

      // Reference pixel count if computed with 1024 tof count
      ITFMAreaProperties ref = computeTFMAreaProperties((int) Math.ceil((xSize / tofLimit - 1) / 8.0 + 1),
            (int) Math.ceil((zSize / tofLimit - 1) / 8.0 + 1), getFwProperties().getTFMTofCountMax());

      // Is reference lower than minimum?
      // Recompute equivalent value
      if ((ref.getPixelX() * ref.getPixelZ()) < minPixelCount) {
         double tofXMax = computeTofXMax(xSize, zSize, minPixelCount);
         ref = computeTFMAreaProperties((int) (((tofXMax - 1) / 8.0) + 1.5), (int) (((minPixelCount / tofXMax - 1) / 8.0) + 1.5),
               getFwProperties().getTFMTofCountMax());
      }

      return (ref);
   }

   /**
    * Compute corresponding count of pixel from tof partition<br>
    * return (tofParam - 1) * 8 + 1
    * 
    * @param tofParam current tof partition parameter
    * @return corresponding count of pixel
    */
   public static int getCountOfPixel(int tofParam) {
      // Each TOF interval is interpolated to 8 pixels. For example, 3 TOF gives 17 pixels.
      return (tofParam - 1) * 8 + 1;
   }

   /**
    * Compute corresponding tof partition count from pixel parameters<br>
    * return (pixel - 1) / 8 + 1
    * 
    * @param pixel pixel partition x or z
    * @return corresponding tof partition parameter
    */
   public static int getCountOfTof(int pixel) {
      // Integer division truncates, so 17 to 24 pixels all map back to 3 TOF.
      return ((pixel - 1) / 8 + 1);
   }

   public int getCountOfPixelForImage(int tofParam) {
      // Treats tofParam as a square TOF count. For example, 1024 gives side 32, then 249 pixels,
      // then 62001.
      int pixelsParam = (((int) Math.sqrt(tofParam) - 1) * 8 + 1);
      return pixelsParam * pixelsParam;
   }

   public ITFMAreaPropertiesInternal computeTFMAreaProperties(int tofX, int tofZ, int countOfTofMax) {
      return computeTFMAreaPropertiesInternal(tofX, tofZ, countOfTofMax);
   }

   public static ITFMAreaPropertiesInternal computeTFMAreaPropertiesInternal(int tofX, int tofZ, int countOfTofMax) {
      int tofZa;
      int tofZb;
      // An odd tofZ gives Za = Zb = (tofZ+1)/2. An even tofZ gives Zb one row larger than Za; for
      // example, 44 gives Za 22 and Zb 23.
      if (tofZ % 2 != 0) {
         tofZa = (tofZ + 1) / 2;
         tofZb = tofZa;
      } else {
         tofZa = tofZ / 2;
         tofZb = tofZa + 1;
      }

      int pixelZa = getCountOfPixel(tofZa);
      int pixelZb = getCountOfPixel(tofZb);
      int pixelX = getCountOfPixel(tofX);

      // Za and Zb share one row, hence the -1. For example, Za 22 (169 pixels) plus Zb 23 (177
      // pixels) gives pixelZ 345.
      return (new TFMAreaPropertiesInternal(tofX, tofZ, pixelX, (pixelZa + pixelZb - 1), tofZa, tofZb, pixelZa, pixelZb,
            countOfTofMax));
   }

   @Override
   public ByteBuffer convertCivaTofToFWTof(ByteBuffer civaBuffer, int civaTofCountMax, int fwTofCountMax, ISalvoTFM salvo) {
      // clear() resets the position to 0, so the double view covers the whole CIVA buffer.
      civaBuffer.clear();
      DoubleBuffer asDoubleBuffer = civaBuffer.asDoubleBuffer();
      // One set when E and R are identical, otherwise an E set followed by an R set. Each set is
      // civaTofCountMax rows of fwTofCountMax shorts, at 2 bytes each.
      ByteBuffer buffer = ByteBuffer.allocate((salvo.isTofERIdentical() ? 1 : 2) * civaTofCountMax
            * fwTofCountMax * 2);
      // The byte order must be set before asShortBuffer(), because a view keeps the order it had
      // when it was created.
      buffer.order(ByteOrder.nativeOrder());
      // Fill buffer with 0, buffer holds e then r tof set
      while (buffer.hasRemaining()) {
         buffer.put((byte) 0);
      }

      // Limit buffer at the end of first tof set
      buffer.limit(civaTofCountMax * fwTofCountMax * 2);
      // Position buffer at start of first tof set
      buffer.position(0);
      ShortBuffer shortBuffer = buffer.asShortBuffer();

      if (!salvo.isTofERIdentical()) {
         // The E set occupies the first half of the buffer. When the sets are identical, only the
         // R set is written, at offset 0.
         convertCivaTofToFWTofE(shortBuffer, asDoubleBuffer, fwTofCountMax, salvo);

         // Recompute limit at the end of r tof set
         buffer.limit(2 * civaTofCountMax * fwTofCountMax * 2);
         // Recompute position at start of r tof set
         buffer.position(civaTofCountMax * fwTofCountMax * 2);
         // Create new short buffer from new position
         shortBuffer = buffer.asShortBuffer();
      }

      convertCivaTofToFWTofR(shortBuffer, asDoubleBuffer, fwTofCountMax, salvo);
      // Resets position and limit so that the caller sees every set.
      buffer.clear();

      return (buffer);
   }

   /**
    * Convert civa Tof Set format to Fw Tof set format for e grid set
    * 
    * @param shortBuffer fw tofset
    * @param asDoubleBuffer civa tofset
    * @param fwTofCountMax max count of tof in fw tofset
    * @param salvo current tfm salvo
    */
   public void convertCivaTofToFWTofE(ShortBuffer shortBuffer, DoubleBuffer asDoubleBuffer, int fwTofCountMax, ISalvoTFM salvo) {
      // Each output row is split into two equal halves, Za then Zb.
      if (fwTofCountMax % 2 != 0) {
         throw new HALInternalException("Invalid TOF count max (must be %2)");
      }

      double sfr = salvo.getTransducerReception().getSamplingFrequency();
      int tofX = salvo.getTofXCount();
      // The Z count is read from getTofYCount().
      int tofZ = salvo.getTofYCount();
      int tofCountPerGrid = tofX * tofZ;

      // For each e tofset
      Set<Integer> gridEnable = new HashSet<Integer>();
      int timeslotCount = salvo.getTimeslotCount();
      for (int i = 0; i < timeslotCount; i++) {
         ITimeslotTFM timeslot = salvo.getTimeslot(i);
         int eGrid = timeslot.getEmissionTofGridIndex();
         // Grid already done?
         if (gridEnable.contains(eGrid)) {
            continue;
         }

         ITFMAreaPropertiesInternal areaProperties = computeTFMAreaProperties(tofX, tofZ,
               getFwProperties().getTFMTofCountMax());
         shortBuffer.position(eGrid * fwTofCountMax);
         asDoubleBuffer.position(eGrid * tofCountPerGrid);
         // Copy Za tofset
         putFwTof(sfr, shortBuffer, asDoubleBuffer, areaProperties.getTofZa() * areaProperties.getTofX());
         shortBuffer.position((eGrid * fwTofCountMax) + (fwTofCountMax / 2));
         // The Zb source starts at the last Za row, so that row is written to both halves.
         asDoubleBuffer.position((eGrid * tofCountPerGrid) + ((areaProperties.getTofZa() - 1) * areaProperties.getTofX()));
         // Copy Zb tofset
         putFwTof(sfr, shortBuffer, asDoubleBuffer, areaProperties.getTofZb() * areaProperties.getTofX());

         gridEnable.add(eGrid);
      }
   }

   /**
    * Convert civa Tof Set format to Fw Tof set format for r grid set
    * 
    * @param shortBuffer fw tofset
    * @param asDoubleBuffer civa tofset
    * @param fwTofCountMax max count of tof in fw tofset
    * @param salvo current tfm salvo
    */
   public void convertCivaTofToFWTofR(ShortBuffer shortBuffer, DoubleBuffer asDoubleBuffer, int fwTofCountMax, ISalvoTFM salvo) {
      if (fwTofCountMax % 2 != 0) {
         throw new HALInternalException("Invalid TOF count max (must be %2)");
      }

      double sfr = salvo.getTransducerReception().getSamplingFrequency();
      int tofX = salvo.getTofXCount();
      int tofZ = salvo.getTofYCount();
      int tofCountPerGrid = tofX * tofZ;

      Set<Integer> rGridEnable = new HashSet<Integer>();
      // Copy each r tofset
      for (int counter = 0; counter < salvo.getTimeslotCount(); counter++) {
         ITimeslotTFM timeslot = salvo.getTimeslot(counter);

         for (Integer channel : timeslot.getReceptionActiveChannels()) {
            // Channel already done?
            if (rGridEnable.contains(channel)) {
               continue;
            }

            ITFMAreaPropertiesInternal areaProperties = computeTFMAreaProperties(tofX, tofZ,
                  getFwProperties().getTFMTofCountMax());
            // Copy Za r tofset
            shortBuffer.position(salvo.getTransducerReception().getChannelMapping(channel) * fwTofCountMax);
            asDoubleBuffer.position(timeslot.getReceptionTofGridIndex(channel) * tofCountPerGrid);
            putFwTof(sfr, shortBuffer, asDoubleBuffer, areaProperties.getTofZa() * areaProperties.getTofX(),
                  timeslot.getReceptionDelay(channel));
            shortBuffer.position(salvo.getTransducerReception().getChannelMapping(channel) * fwTofCountMax + (fwTofCountMax / 2));
            asDoubleBuffer.position((timeslot.getReceptionTofGridIndex(channel) * tofCountPerGrid)
                  + ((areaProperties.getTofZa() - 1) * areaProperties.getTofX()));
            // Copy Zb r tofset
            putFwTof(sfr, shortBuffer, asDoubleBuffer, areaProperties.getTofZb() * areaProperties.getTofX(),
                  timeslot.getReceptionDelay(channel));

            rGridEnable.add(channel);
         }
      }
   }

   public static void putFwTof(double sfr, ShortBuffer shortBuffer, DoubleBuffer simulatorBuffer, int length) {
      putFwTof(sfr, shortBuffer, simulatorBuffer, length, 0.0);
   }

   // Convert TOF plus delay to samples, -1 for non positive TOF
   public static void putFwTof(double sfr, ShortBuffer shortBuffer, DoubleBuffer simulatorBuffer, int length, double delay) {
      for (int i = 0; i < length; i++) {
         short value = -1;
         double tof = simulatorBuffer.get();
         if (tof > 0.0) {
            // Converts seconds to samples, rounding to the nearest sample. For example, 10e-6 s at
            // 100e6 Hz gives 1000. A non-positive TOF is written as -1 regardless of delay.
            value = (short) ((tof + delay) * sfr + 0.5);
         }
         shortBuffer.put(value);
      }
   }

   private double getGainNumOffset(double paGain) {
      double paGainNumOffset = 0.0;
      // The offset only applies when RSB improvement is enabled. Offset1 applies below threshold1,
      // otherwise offset2.
      if (fwProperties.useAnalogicGainRSBImprovement()) {
         paGainNumOffset = (paGain < fwProperties.getAnalogicGainPAThreshold1() ? fwProperties
               .getAnalogicGainPAOffset1()
               : fwProperties.getAnalogicGainPAOffset2());
      }

      return paGainNumOffset;
   }

   @Override
   public TFMDigitalGains computeTFMDigitalGains(double paGain, double analogicGainA, double analogicGainB,
         boolean increaseGainRSB, boolean linearModeEnabled) {
      // Sum analogic gain A / gain B & NUM offsets to compute total gain
      double totaldB = analogicGainA + analogicGainB
            + (getFwProperties().getTFMGainNum1Offset() + getGainNumOffset(paGain)) + (increaseGainRSB ? 12 : 0);
      double digitalGain = 0.0;
      double analogicGain = totaldB;

      // Check and round digital gain value on account of HW max digital gain side with following rules :
      // - if value negative => 0
      // - if too greater => max
      // - else value
      double digitalGainMax = 20.0
            * Math.log10((double) getFwProperties().getTFMDataScaleFactorMaxValue()
                  / getFwProperties().getTFMDataScaleFactor0dBValue());
      // Linear mode ignores totaldB. It uses a fixed digital gain 2 dB below the maximum, and an
      // analog gain of 12 dB or 0 dB.
      if (linearModeEnabled) {
         // Linear mode: fixed digital gain
         digitalGain = digitalGainMax - 2.0;
         // If RSB gain improvement enabled => apply RSB gain offset
         analogicGain = increaseGainRSB ? 12.0 : 0.0;
      } else {
         // A total at or below 0 dB leaves the digital gain at 0 and is passed through unchanged
         // as the analog gain.
         if (totaldB > 0) {
            // Is totalGain belong to range of digital gain
            if (totaldB <= digitalGainMax) {
               // Update digital gain with remaining gain and then no more remaining gain
               digitalGain += totaldB;
               analogicGain = 0;
            } else {
               // Clamp digital gain on max
               digitalGain += digitalGainMax;
               // Then try analogic gain
               analogicGain = totaldB - digitalGainMax;
            }
         }
      }

      return (new TFMDigitalGains(analogicGain, digitalGain));
   }

   @Override
   public void exportCivaTofToCSV(File file, ByteBuffer buffer, ISalvoTFM salvo) {
      DecimalFormat format = new DecimalFormat("0.##");

      try (FileWriter fileWriter = new FileWriter(file)) {
         int width = salvo.getTofXCount();
         int height = salvo.getTofYCount();
         int itemsCount = width * height;
         // Reads from the start of the buffer, one grid per block of width*height doubles, until
         // the buffer is exhausted.
         buffer.rewind();

         // Read buffer as doubles
         DoubleBuffer shortBuffer = buffer.asDoubleBuffer();
         // Dump grids data to file
         int gridIndex = 0;
         while (shortBuffer.hasRemaining()) {
            // Write grid index
            fileWriter.write("Grid #:;" + gridIndex++ + '\n');
            // Init Z index to 0 (height)
            int indexZ = 0;
            // For each item of buffer
            for (int i = 0; i < itemsCount; i++) {
               // Print grid
               fileWriter.write(format.format(shortBuffer.get()) + ";");
               // Update Z index
               indexZ++;
               // Z index to width: set to 0 and dump separator
               if (indexZ >= width) {
                  indexZ = 0;
                  fileWriter.write('\n');
               }
            }
            // New line
            fileWriter.write('\n');
         }
      } catch (IOException e) {
         // I/O errors are rethrown unchecked.
         throw new RuntimeException(e);
      }
   }

   @Override
   public void exportFwTofToCSV(File file, ByteBuffer buffer, int channels, int tofLength, ISalvoTFM salvo) {
      try (FileWriter fileWriter = new FileWriter(file)) {
         int width = salvo.getTofXCount();

         // The view starts at the buffer's current position and keeps its byte order.
         ShortBuffer shortBuffer = buffer.asShortBuffer();

         int tofsetCount = salvo.isTofERIdentical() ? 1 : 2;

         for (int tof = 0; tof < tofsetCount; tof++) {
            // For each channels
            for (int channel = 0; channel < channels; channel++) {
               // Write channel index
               fileWriter.write("Channel #:;" + channel + '\n');

               int indexZ = 0;
               // Each channel row is printed as two halves of tofLength/2 values, Za then Zb, with
               // a line break every width values.
               for (int i = 0; i < (tofLength / 2); i++) {
                  // The short is widened to int before masking, so the -1 marker prints as
                  // 2147483647.
                  fileWriter.write(((shortBuffer.get() & 0x7fffffff) + ";"));
                  indexZ++;
                  if (indexZ >= width) {
                     indexZ = 0;
                     fileWriter.write('\n');
                  }
               }

               fileWriter.write('\n');

               indexZ = 0;
               for (int i = (tofLength / 2); i < (tofLength); i++) {
                  fileWriter.write(((shortBuffer.get() & 0x7fffffff) + ";"));
                  indexZ++;
                  if (indexZ >= width) {
                     indexZ = 0;
                     fileWriter.write('\n');
                  }
               }

               fileWriter.write('\n');

            }
         }

      } catch (IOException e) {
         throw new RuntimeException(e);
      }
   }
}
