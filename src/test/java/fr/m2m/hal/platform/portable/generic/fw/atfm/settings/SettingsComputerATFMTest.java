/*
 * Checks SettingsComputerATFM and the Gekko ATFM settings generator with settings from
 * SupportFixture. One test builds a shot block by hand with the sizes that preComputeSettings
 * reports, reads it back with DataSlotCharacterizerV13, and compares the result with the frame
 * size and the generator's buffer parameters. The two other tests apply a UT partial and a
 * sampling partial to a configured generator and check their effect.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics;
import fr.m2m.hal.access.frame.v13.dataSlotCharacterizerV13.DataSlotCharacterizerV13;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.fw.generic.SupportFixture;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.settings.data.implementations.Salvo;
import fr.m2m.hal.settings.data.interfaces.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.ITransducerReception;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsSampling;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsUT;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class SettingsComputerATFMTest {

    /**
     * The record component names match the interface getters, so each accessor implements one of
     * them directly.
     */
    record UT(int getSalvoIdx, double getPRF, ITransducerEmission getTransducerEmission,
            ITransducerReception getTransducerReception) implements IPartialSettingsUT {
    }

    record Sampling(int getSalvoIdx, double getSamplingDelay) implements IPartialSettingsSampling {
    }

    /** Writes the header and block formats of a V13 image; returns the offset after it. */
    private static int image(final ByteBuffer slot, final int at, final int id, final int columns, final int rows, final int flags) {
        // The image header holds id, columns, rows and flags as little shorts at offsets 0, 2, 4
        // and 6; blocks start at offset 10.
        slot.putShort(at, (short) id).putShort(at + 2, (short) columns).putShort(at + 4, (short) rows).putShort(at + 6, (short) flags);
        // The first block is a format short (2) followed by one two-byte value per pixel.
        int mark = at + 10;
        slot.putShort(mark, (short) 2);
        mark += 2 + 2 * columns * rows;
        // Flag bit 1 adds two blocks, each a format short followed by two bytes per column, so 4 +
        // 4 * columns bytes more.
        if ((flags & 2) != 0) {
            slot.putShort(mark, (short) 2);
            slot.putShort(mark + 2 + 2 * columns, (short) 2);
            mark += 4 + 4 * columns;
        }
        return mark;
    }

    /**
     * 16 channels digitizing 20 µs at 100 MHz: 2000 samples each, a water and a material zone of
     * 1000 samples, imaged on 16 x 500 pixels.
     */
    @Test
    void theShotBlockHoldsTheAtfmShotTheFrameReaderFindsAndTheGeneratorWritesIt() {
        // 16 channels, a 20 µs window and a 1 kHz PRF.
        final SupportFixture.ATFM settings = SupportFixture.atfm(16, 20, 1);
        final SettingsComputerATFM.SettingsATFMInformation atfm = SettingsComputerATFM.preComputeSettings(84, settings);
        // 20 µs at 100 MHz gives 2000 samples, and the water zone takes 1000 of them.
        assertEquals(1000, atfm.water_length_raw_z);
        assertEquals(500, atfm.material_length_int_z);

        // Sized to exactly the shot block, so a wrong image size would overflow the buffer or fail
        // the next assertion.
        final ByteBuffer slot = ByteBuffer.allocate(atfm.shotBlockSize).order(ByteOrder.LITTLE_ENDIAN);
        slot.putShort(0, (short) 1);
        // The specimen image starts 16 bytes past the 22-byte slot header. With flags 0b011 it
        // ends at 38 + 10 + 2 + 16000 + 4 + 64 = 16118.
        final int specimen = image(slot, 22 + 16, 2, 16, 500, 0b011);
        // The second image starts at 16118 and ends at 16118 + 10 + 2 + 16000 = 32130, which must
        // equal the block size.
        assertEquals(atfm.shotBlockSize, image(slot, specimen, 3, 16, 500, 0b001));
        final IDataSlotCharacteristics read = DataSlotCharacterizerV13.characterizeDataSlot(slot);
        // The shot size excludes the 22-byte slot header.
        assertEquals(atfm.shotBlockSize - 22, read.getShotSize(0, 0));
        assertEquals(atfm.water_length_int_x, read.getAtfmProfileColumnCount(0));
        assertEquals(atfm.material_length_int_z, read.getAtfmSpecimenRowCount(0));
        // The frame size is the 84 offset plus the block plus 6, rounded up to a multiple of 8: 84
        // + 32130 + 6 = 32220, which rounds up to 32224.
        assertEquals((84 + atfm.shotBlockSize + 6 + 7) / 8 * 8, SettingsComputerATFM.getFrameSize(84, settings));

        final GekkoGenericFwATFMSettingsGenerator<?> generator = (GekkoGenericFwATFMSettingsGenerator<?>) new SupportFixture(EnumPlatform.GEKKO)
                .support(EnumFirmwareCategory.ATFM).getSettingsGenerator();
        generator.configure(settings);
        assertEquals(SettingsComputerATFM.getFrameSize(84, settings), generator.getAcquisitionInformation().getFrameFwSize());
        final IBufferMapper mapper = generator.getSetter().getBufferMapperSupport();
        // 20 µs at 100 MHz gives 2000 samples per channel.
        assertEquals(2000, mapper.getSignedParam("sq_digit_depth", 15));
        assertEquals(atfm.shotBlockSize, mapper.getSignedParam("size_shot_lossless", 0));
        // The profiler block size is the twelfth int of the extra settings area.
        assertEquals(atfm.shotBlockSize, mapper.getBuffer().getInt(mapper.getExtraSettingsOffset() + 11 * 4), "profiler block");
    }

    /** A live UT change applies its pulse width (2.5 ns steps): 100 then 150 ns. */
    @Test
    void aLiveUtChangeAppliesItsPulseWidth() {
        final GekkoGenericFwATFMSettingsGenerator<?> generator = (GekkoGenericFwATFMSettingsGenerator<?>) new SupportFixture(EnumPlatform.GEKKO)
                .support(EnumFirmwareCategory.ATFM).getSettingsGenerator();
        generator.configure(SupportFixture.atfm(16, 20, 1));
        // In 2.5 ns steps, the 100 ns default pulse width gives 40.
        assertEquals(40, generator.getSetter().getBufferMapperSupport().getUnsignedParam("pg_pulse_width_pa", 0));

        final Salvo ut = SupportFixture.salvo(true, 16, 1, 20, 1, 150);
        // The UT partial carries the 150 ns emission, which gives 150 / 2.5 = 60.
        generator.configurePartial(new UT(0, ut.prf, ut.transducerEmission, ut.transducerReception));
        assertEquals(60, generator.getSetter().getBufferMapperSupport().getUnsignedParam("pg_pulse_width_pa", 0));
    }

    /** A 10 µs sampling delay merged onto the settings lengthens the shot and lowers its PRF maximum. */
    @Test
    void aSamplingChangeIsMergedIntoTheAcquisitionInformation() {
        final GekkoGenericFwATFMSettingsGenerator<?> generator = (GekkoGenericFwATFMSettingsGenerator<?>) new SupportFixture(EnumPlatform.GEKKO)
                .support(EnumFirmwareCategory.ATFM).getSettingsGenerator();
        generator.configure(SupportFixture.atfm(16, 20, 1));
        // Builds acquisition information with the 10 µs sampling partial merged in, without
        // changing the configured settings, and compares it with the information without the
        // partial.
        assertTrue(generator.getAcquisitionInformation(new Sampling(0, 10)).getSalvoAcquisitonInformation(0).getPRFShotMax()
                < generator.getAcquisitionInformation().getSalvoAcquisitonInformation(0).getPRFShotMax());
    }
}
