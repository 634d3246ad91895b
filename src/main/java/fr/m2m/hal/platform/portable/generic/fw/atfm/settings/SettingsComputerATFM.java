/*
 * Works out the sample counts, image grid sizes and firmware shot block size of an ATFM
 * acquisition, and writes them as the profiler block of the settings buffer. A nested value class
 * does all the arithmetic in its constructor. The static methods build a fresh set of figures on
 * every call, so the frame size can be known before any settings are written. computeSettings
 * builds the same figures, writes twelve 32-bit words at the mapper's extra settings offset, and
 * keeps the signal sample count for getSignal_samples. Nothing is cached between calls.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;

import java.nio.ByteBuffer;

/**
 * Geometry and sizes of an ATFM acquisition.
 * <p>
 * Each active reception channel digitizes sampling depth x sampling frequency samples. The window
 * is split in two zones: the water zone (its first half), where the profile (the specimen surface)
 * is searched, and the material zone (the rest), imaged under the surface. A zone is digitized raw
 * (one column per reception channel, one row per sample) and imaged on a grid of one column per
 * channel and one row per two samples, the processing running at half the sampling frequency.
 * <p>
 * The firmware shot block holds the data slot preamble and one ATFM shot: its prefix, the profile
 * image (pixels of the water zone and the profile curve, one value and one row index per column),
 * then the specimen image (pixels of the material zone). An image is its header (id, columns, rows,
 * flags, statistics word) and its blocks, each a format word and 16-bit samples.
 * <p>
 * The profiler block, placed in the extra settings zone of the settings buffer, hands these figures
 * to the firmware as 32-bit words, in the order of {@link #computeSettings}.
 */
public class SettingsComputerATFM {

	/**
	 * Byte sizes of the parts of the shot block and frame. PROFILER_WORD_COUNT must equal the
	 * length of the word array built in computeSettings, or getProfilerBlockSize would not match
	 * what is written.
	 */
	private static final int DATA_SLOT_PREAMBLE_SIZE = 22;
	private static final int SHOT_PREFIX_SIZE = 16;
	private static final int IMAGE_HEADER_SIZE = 10;
	private static final int FORMAT_SIZE = 2;
	private static final int SAMPLE_SIZE = 2;
	private static final int FRAME_FOOTER_SIZE = 6;
	private static final int FRAME_ALIGNMENT = 8;
	private static final int PROFILER_WORD_COUNT = 12;

	/**
	 * Figures derived from an ATFM settings set.
	 */
	public static class SettingsATFMInformation {
		public final int signal_samples;
		public final int channel_count;
		public final int water_length_raw_x;
		public final int water_length_raw_z;
		public final int water_length_int_x;
		public final int water_length_int_z;
		public final int material_length_raw_x;
		public final int material_length_raw_z;
		public final int material_length_int_x;
		public final int material_length_int_z;
		public final int shotBlockSize;

		private SettingsATFMInformation(final IFullSettingsDataATFM settings) {
			// The cast truncates toward zero, so a product of 1000.7 gives 1000 samples.
			signal_samples = (int) (settings.getSamplingDepth() * settings.getTransducerReception().getSamplingFrequency());
			channel_count = settings.getTransducerReception().getActiveChannels().size();
			water_length_raw_x = channel_count;
			// Integer division puts the odd sample in the material zone: 1001 samples give 500
			// water rows and 501 material rows.
			water_length_raw_z = signal_samples / 2;
			material_length_raw_x = channel_count;
			material_length_raw_z = signal_samples - water_length_raw_z;
			water_length_int_x = water_length_raw_x;
			// The imaged rows are also floored: 501 raw rows give 250 imaged rows, so the last odd
			// sample is dropped.
			water_length_int_z = water_length_raw_z / 2;
			material_length_int_x = material_length_raw_x;
			material_length_int_z = material_length_raw_z / 2;
			// Profile image: header, one format word, the water pixels, then two more blocks of
			// one value per column (the curve value and its row index). With 64 channels and 1000
			// samples: 10 + 2 + 2·64·250 + 2·(2 + 128) = 32272 bytes.
			final int profileImageSize = IMAGE_HEADER_SIZE + FORMAT_SIZE + SAMPLE_SIZE * water_length_int_x * water_length_int_z
					+ 2 * (FORMAT_SIZE + SAMPLE_SIZE * water_length_int_x);
			// Same example: 10 + 2 + 2·64·250 = 32012 bytes, so the shot block is 22 + 16 + 32272
			// + 32012 = 64322 bytes.
			final int specimenImageSize = IMAGE_HEADER_SIZE + FORMAT_SIZE + SAMPLE_SIZE * material_length_int_x * material_length_int_z;
			shotBlockSize = DATA_SLOT_PREAMBLE_SIZE + SHOT_PREFIX_SIZE + profileImageSize + specimenImageSize;
		}
	}

	private final int frameHeaderSize;
	private final GekkoGenericFwATFMSettingsBufferWriter setter;
	/**
	 * Stays 0 until computeSettings has run once.
	 */
	private int signal_samples;

	public SettingsComputerATFM(final int frameHeaderSize, final GekkoGenericFwATFMSettingsBufferWriter setter) {
		this.frameHeaderSize = frameHeaderSize;
		this.setter = setter;
	}

	/**
	 * Size in bytes of the profiler block.
	 */
	public static int getProfilerBlockSize() {
		return PROFILER_WORD_COUNT * Integer.BYTES;
	}

	public static SettingsATFMInformation preComputeSettings(final int frameHeaderSize, final IFullSettingsDataATFM settings) {
		return new SettingsATFMInformation(settings);
	}

	/**
	 * Header, shot block and footer, padded to a multiple of 8 bytes.
	 */
	public static int getFrameSize(final int frameHeaderSize, final IFullSettingsDataATFM settings) {
		// The shot block is recomputed from the settings, not taken from an earlier
		// computeSettings call.
		final int size = frameHeaderSize + preComputeSettings(frameHeaderSize, settings).shotBlockSize + FRAME_FOOTER_SIZE;
		// Rounds up to the next multiple of 8: 64363 bytes become (64363 + 7) / 8 · 8 = 64368, and
		// an exact multiple is kept unchanged.
		return (size + FRAME_ALIGNMENT - 1) / FRAME_ALIGNMENT * FRAME_ALIGNMENT;
	}

	/**
	 * Writes the profiler block of the settings and keeps the signal sample count.
	 */
	public void computeSettings(final IFullSettingsDataATFM settings) {
		final SettingsATFMInformation info = preComputeSettings(frameHeaderSize, settings);
		// Kept here so that getSignal_samples reports the settings written last.
		signal_samples = info.signal_samples;
		final IBufferMapper mapper = setter.getBufferMapperSupport();
		final ByteBuffer buffer = mapper.getBuffer();
		// The firmware reads these words by position, so the order must not change. Word i lands
		// at extra offset + 4·i.
		final int[] words = {frameHeaderSize, info.channel_count, info.signal_samples,
			info.water_length_raw_x, info.water_length_raw_z, info.water_length_int_x, info.water_length_int_z,
			info.material_length_raw_x, info.material_length_raw_z, info.material_length_int_x, info.material_length_int_z,
			info.shotBlockSize};
		for (int i = 0; i < words.length; i++) {
			// Absolute puts leave the buffer position untouched. The bytes follow whatever byte
			// order the mapper's buffer has.
			buffer.putInt(mapper.getExtraSettingsOffset() + i * Integer.BYTES, words[i]);
		}
	}

	/**
	 * Samples digitized per channel, known after {@link #computeSettings}.
	 */
	public int getSignal_samples() {
		return signal_samples;
	}
}
