/*
 * Converts TOF tables from double-precision grids into the firmware's 16-bit plane layout, where
 * each plane is split into four equal quarters holding areas A to D, and it also sizes that layout
 * and exports it. The sizing method turns pixel extents into a TOF grid whose rows fit one
 * quarter. computeTFMx4AreaPropertiesInternal then splits the grid's rows into the four areas,
 * with adjacent areas sharing one boundary row. The two conversion methods walk emission grids or
 * reception channels, position the short and double buffers for each area using those row counts,
 * and pass each area to the inherited putFwTof.
 */
package fr.m2m.hal.platform.portable.iguana.fw.tfm.tools;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.tools.tfm.ITFMAreaProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.AGekkoGenericFwTFMTools;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.ITFMx4AreaPropertiesInternal;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.TFMx4AreaPropertiesInternal;
import fr.m2m.hal.settings.data.interfaces.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.ITimeslotTFM;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.ShortBuffer;
import java.util.HashSet;
import java.util.Set;

/**
 * TFM Tools for FW
 */
public class IguanaFwTFMTools extends AGekkoGenericFwTFMTools {

    /**
     * Constructor for IguanaFwTFMTools
     *
     * @param properties Properties for TFM
     * @param tools      TFM Tools for platform
     */
    public IguanaFwTFMTools(final IGekkoFwTFMProperties properties, final IPlatformTools tools) {
        super(properties, tools);
    }

    /**
     * Derives a TOF grid from pixel extents. For example, pixelZ 2.0 gives round(2048) TOF, capped
     * at the per-channel maximum, and a quarter of that is the budget for one area. tofX comes
     * from the inherited computeTofXMax, and tofZ is the number of full rows of tofX that fit the
     * budget. With a maximum of 2048 the budget is 512, and tofX 32 gives tofZ 16 before the check
     * below.
     */
    @Override
    public ITFMAreaProperties computeTFMAreaProperties(final double pixelX, final double pixelY, final double pixelZ) {
        final int maxTof = this.getFwProperties().getTFMTofCountMax();
        // number of TOF covering the imaged area, capped to the maximum TOF count
        int tof = (int) Math.round(pixelZ * 1024);

        if (tof > maxTof) {
            tof = maxTof;
        }

        // the TOF are split in 4 areas (Za, Zb, Zc, Zd)
        tof /= 4;

        final int tofX = computeTofXMax(pixelX / 4., pixelY, tof);
        int tofZ;
        tofZ = tof / tofX;
        // tofZ and tofX are computed for the first 1/4 of the TFM
        // we then have to be sure to NOT overflow the TOF min per channel
        if (tofZ * tofX > (this.getFwProperties().getTFMTofCountMax() / 4) - tofX) {
            // The largest area gets one row more than tofZ, so a spare row must remain in the
            // quarter. With tofX 32, 16 rows fill all 512 slots, which exceeds 512 - 32 = 480, so
            // tofZ drops to 15 and the 16-row areas still fit. One decrement is enough, because
            // tofZ * tofX never exceeds a quarter of the maximum.
            tofZ--;
        }

        // tofZ counts the rows of one quarter, so the full grid has four times as many rows to
        // split between areas A to D.
        return
            this.computeTFMAreaProperties(tofX, tofZ * 4, this.getFwProperties().getTFMTofCountMax());
    }

    /**
     * Converts each distinct emission TOF grid once, writing plane gridIndex of the short buffer
     * area by area, each area starting at its own quarter of the plane. Planes of grids that no
     * timeslot names are not written here.
     */
    @Override
    public void convertCivaTofToFWTofE(final ShortBuffer shorts, final DoubleBuffer doubles, final int planeSize,
            final ISalvoTFM settings) {
        // Quarter offsets use integer division, so planeSize must be a multiple of 4; for 2048 the
        // areas start at 0, 512, 1024 and 1536 within the plane.
        if (planeSize % 4 != 0) {
            throw new HALInternalException("Invalid TOF count max (must be %4)");
        }
        final double samplingFreq = settings.getTransducerReception().getSamplingFrequency();
        final int nbTofX = settings.getTofXCount();
        final int nbTofY = settings.getTofYCount();
        final int nbTofZ = nbTofX * nbTofY;

        final Set<Integer> gridDone = new HashSet<>();
        final int timeslotCount = settings.getTimeslotCount();
        for (int timeslotIndex = 0; timeslotIndex < timeslotCount; timeslotIndex++) {
            final int gridIndex = settings.getTimeslot(timeslotIndex).getEmissionTofGridIndex();
            // Several timeslots may share an emission grid, and the grid's plane is filled only
            // the first time it appears.
            if (gridDone.contains(gridIndex)) {
                continue;
            }
            // These properties depend only on the X and Y counts and the maximum, so every grid
            // gets the same area split.
            final ITFMx4AreaPropertiesInternal properties =
                this.computeTFMAreaProperties(nbTofX, nbTofY, this.getFwProperties().getTFMTofCountMax());
            shorts.position(gridIndex * planeSize);
            doubles.position(gridIndex * nbTofZ); // this is a linear buffer
            putFwTof(samplingFreq, shorts, doubles, properties.getTofZa() * properties.getTofX());

            shorts.position((gridIndex * planeSize) + (planeSize / 4));
            // Area B starts one row before the end of A because adjacent areas share a row. With
            // tofY 10 the areas hold 3, 4, 3 and 3 rows and start at rows 0, 2, 5 and 7, so D ends
            // on row 9, the last row.
            doubles.position((gridIndex * nbTofZ) + ((properties.getTofZa() - 1) * properties.getTofX())); // this is a linear buffer
            putFwTof(samplingFreq, shorts, doubles, properties.getTofZb() * properties.getTofX());

            shorts.position((gridIndex * planeSize) + (planeSize / 2));
            doubles.position((gridIndex * nbTofZ) + ((properties.getTofZa() + properties.getTofZb() - 2) * properties.getTofX())); // this is a linear buffer
            putFwTof(samplingFreq, shorts, doubles, properties.getTofZc() * properties.getTofX());

            shorts.position((gridIndex * planeSize) + (3 * (planeSize / 4)));
            doubles.position((gridIndex * nbTofZ) + ((properties.getTofZa() + properties.getTofZb() + properties.getTofZc() - 3) * properties.getTofX())); // this is a linear buffer
            putFwTof(samplingFreq, shorts, doubles, properties.getTofZd() * properties.getTofX());

            gridDone.add(gridIndex);
        }
    }

    /**
     * Performs the same split for reception. Each active channel is converted once: its short
     * plane is chosen by the transducer's channel mapping, its source rows come from the TOF grid
     * its timeslot assigns to it, and its reception delay is passed for every area.
     */
    @Override
    public void convertCivaTofToFWTofR(final ShortBuffer shorts, final DoubleBuffer doubles, final int planeSize,
            final ISalvoTFM settings) {
        if (planeSize % 4 != 0) {
            throw new HALInternalException("Invalid TOF count max (must be %4)");
        }
        final double samplingFreq = settings.getTransducerReception().getSamplingFrequency();
        final int nbTofX = settings.getTofXCount();
        final int nbTofY = settings.getTofYCount();
        final int nbTofZ = nbTofX * nbTofY;

        final Set<Integer> channelsDone = new HashSet<>();
        for (int timeslotIndex = 0; timeslotIndex < settings.getTimeslotCount(); timeslotIndex++) {
            final ITimeslotTFM currentTimeslot = settings.getTimeslot(timeslotIndex);
            for (final Integer channelNumber : currentTimeslot.getReceptionActiveChannels()) {
                // A channel active in several timeslots takes its grid and delay from the first
                // timeslot that lists it.
                if (channelsDone.contains(channelNumber)) {
                    continue;
                }

                final ITFMx4AreaPropertiesInternal properties =
                    this.computeTFMAreaProperties(nbTofX, nbTofY, this.getFwProperties().getTFMTofCountMax());
                shorts.position(settings.getTransducerReception().getChannelMapping(channelNumber) * planeSize);
                doubles.position(currentTimeslot.getReceptionTofGridIndex(channelNumber) * nbTofZ); // this is a linear buffer
                putFwTof(samplingFreq, shorts, doubles, properties.getTofZa() * properties.getTofX(), currentTimeslot.getReceptionDelay(channelNumber));

                shorts.position((settings.getTransducerReception().getChannelMapping(channelNumber) * planeSize) + (planeSize / 4));
                doubles.position((currentTimeslot.getReceptionTofGridIndex(channelNumber) * nbTofZ) + ((properties.getTofZa() - 1) * properties.getTofX())); // this is a linear buffer
                putFwTof(samplingFreq, shorts, doubles, properties.getTofZb() * properties.getTofX(), currentTimeslot.getReceptionDelay(channelNumber));

                shorts.position((settings.getTransducerReception().getChannelMapping(channelNumber) * planeSize) + (planeSize / 2));
                doubles.position((currentTimeslot.getReceptionTofGridIndex(channelNumber) * nbTofZ) + ((properties.getTofZa() + properties.getTofZb() - 2) * properties.getTofX())); // this is a linear buffer
                putFwTof(samplingFreq, shorts, doubles, properties.getTofZc() * properties.getTofX(), currentTimeslot.getReceptionDelay(channelNumber));

                shorts.position((settings.getTransducerReception().getChannelMapping(channelNumber) * planeSize) + (3 * (planeSize / 4)));
                doubles.position((currentTimeslot.getReceptionTofGridIndex(channelNumber) * nbTofZ) + ((properties.getTofZa() + properties.getTofZb() + properties.getTofZc() - 3) * properties.getTofX())); // this is a linear buffer
                putFwTof(samplingFreq, shorts, doubles, properties.getTofZd() * properties.getTofX(), currentTimeslot.getReceptionDelay(channelNumber));

                channelsDone.add(channelNumber);
            }
        }
    }

    /**
     * Narrows the return type to the four-area properties and delegates to the static split below.
     */
    @Override
    public ITFMx4AreaPropertiesInternal computeTFMAreaProperties(final int tofX, final int tofY, final int tofCountPerCh) {
        return computeTFMx4AreaPropertiesInternal(tofX, tofY, tofCountPerCh);
    }

    /**
     * Compute Area Properties for TFM
     *
     * @param tofX        Number of TOF in x
     * @param tofY        Number of TOF in y
     * @param tofCountMax Maximum TOF for a channel (for splitting areas A, B, C and D)
     * @return area properties
     */
    private static ITFMx4AreaPropertiesInternal computeTFMx4AreaPropertiesInternal(final int tofX, final int tofY, final int tofCountMax) {
        int tofZa;
        int tofZb;
        int tofZc;
        int tofZd;

        final int mod4 = tofY % 4;
        // Example: tofY 10 gives 3, 4, 3 and 3 rows.
        if (mod4 != 0) {
            // split tofY + 3 rows (the three shared rows included), the extra rows going to B then C
            tofZa = tofZd = (tofY + 3) / 4;
            // For example, tofY 11 gives mod4 3 and base (11 + 3) / 4 = 3, so B and C get 4 rows,
            // A and D get 3, and the total is 14.
            tofZb = tofZa + (mod4 >= 2 ? 1 : 0);
            tofZc = tofZa + (mod4 == 3 ? 1 : 0);
        } else {
            // When tofY is a multiple of 4, A takes a quarter and B, C and D take one row more.
            // For example, tofY 8 gives 2, 3, 3 and 3 rows, 11 in all, which is 8 plus the three
            // shared rows.
            tofZa = (tofY / 4);
            tofZb = tofZa + 1;
            tofZc = tofZa + 1;
            tofZd = tofZa + 1;
        }

        final int sizeOfPixelZa = getCountOfPixel(tofZa);
        final int sizeOfPixelZb = getCountOfPixel(tofZb);
        final int sizeOfPixelZc = getCountOfPixel(tofZc);
        final int sizeOfPixelZd = getCountOfPixel(tofZd);

        final int sizeOfPixelX = getCountOfPixel(tofX);

        // the rows shared by adjacent areas are counted only once
        return new TFMx4AreaPropertiesInternal(tofX, tofY, sizeOfPixelX,
            sizeOfPixelZa + sizeOfPixelZb + sizeOfPixelZc + sizeOfPixelZd - 3,
            tofZa, tofZb, tofZc, tofZd, sizeOfPixelZa, sizeOfPixelZb, sizeOfPixelZc, sizeOfPixelZd,
            tofCountMax);
    }

    /**
     * Writes the converted shorts as semicolon-separated text, reading them through a short view
     * from the byte buffer's current position, so the byte buffer's own position does not move.
     * Each block of tofCountMax values gets a channel header and is printed as four areas, each
     * followed by a blank line.
     */
    @Override
    public void exportFwTofToCSV(final File file, final ByteBuffer buffer, final int tofX, final int tofCountMax, final ISalvoTFM settings) {
        try (final FileWriter fileWriter = new FileWriter(file)) {
            final int nbX = settings.getTofXCount();

            final ShortBuffer shorts = buffer.asShortBuffer();
            // Makes one pass when emission and reception TOF are identical and two otherwise; each
            // pass reads tofX blocks of tofCountMax shorts.
            for (int boardIdx = 0, boardCount = settings.isTofERIdentical() ? 1 : 2; boardIdx < boardCount; boardIdx++) {
                for (int chOrSrc = 0; chOrSrc < tofX; chOrSrc++) {
                    fileWriter.write("Channel #:;" + chOrSrc + "\n");

                    int currentIdx = 0;
                    // ZA
                    for (int i = 0; i < tofCountMax / 4; i++) {
                        fileWriter.write((shorts.get() & 0x7FFFFFFF) + ";");
                        currentIdx++;
                        // Lines wrap after nbX values, the X count from the settings, so each
                        // printed line holds one TOF row.
                        if (currentIdx >= nbX) {
                            currentIdx = 0;
                            fileWriter.write("\n");
                        }
                    }
                    fileWriter.write("\n");

                    // ZB
                    currentIdx = 0;
                    // The four loop ranges add up to exactly tofCountMax reads per block. When
                    // tofCountMax is not a multiple of 4 the areas are uneven; for example, 2050
                    // gives 512, 513, 511 and 514.
                    for (int i = tofCountMax / 4; i < tofCountMax / 2; i++) {
                        fileWriter.write((shorts.get() & 0x7FFFFFFF) + ";");
                        currentIdx++;
                        if (currentIdx >= nbX) {
                            currentIdx = 0;
                            fileWriter.write("\n");
                        }
                    }
                    fileWriter.write("\n");

                    // ZC
                    currentIdx = 0;
                    for (int i = tofCountMax / 2; i < 3 * (tofCountMax / 4); i++) {
                        fileWriter.write((shorts.get() & 0x7FFFFFFF) + ";");
                        currentIdx++;
                        if (currentIdx >= nbX) {
                            currentIdx = 0;
                            fileWriter.write("\n");
                        }
                    }
                    fileWriter.write("\n");

                    // ZD
                    currentIdx = 0;
                    for (int i = 3 * (tofCountMax / 4); i < tofCountMax; i++) {
                        fileWriter.write((shorts.get() & 0x7FFFFFFF) + ";");
                        currentIdx++;
                        if (currentIdx >= nbX) {
                            currentIdx = 0;
                            fileWriter.write("\n");
                        }
                    }
                    fileWriter.write("\n");
                }
            }
        } catch (final IOException ex) {
            // The try-with-resources closes the writer before this catch runs, and the IOException
            // escapes wrapped in an unchecked exception.
            throw new RuntimeException(ex);
        }
    }
}
