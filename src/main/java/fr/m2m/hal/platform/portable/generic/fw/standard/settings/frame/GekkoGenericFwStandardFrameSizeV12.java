package fr.m2m.hal.platform.portable.generic.fw.standard.settings.frame;

import fr.cea.impact.core.utils.maths.MathUtil;
import fr.m2m.capture.Pair;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.settings.data.interfaces.IGate;
import fr.m2m.hal.settings.data.interfaces.ISalvo;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ISalvoInvalid;
import fr.m2m.hal.settings.data.interfaces.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.util.List;
import java.util.Set;

/**
 * Generation of FW frame size fields (frame version 12).
 */
public class GekkoGenericFwStandardFrameSizeV12 extends AGekkoGenericFwStandardFrameSize
{
	/** Frame header size. */
	private final int FRAME_HEADER_SIZE = FrameCharacterizer.getHeaderSize(12);
	/** Platform tool. */
	private final IPlatformTools tools;

	/**
	 * Create the frame size char.
	 * 
	 * @param tools
	 *            Platform tools
	 */
	public GekkoGenericFwStandardFrameSizeV12(final IPlatformTools tools)
	{
		/* Copy the parameter */
		this.tools = tools;
	}


	@Override
	public int getFrameHeaderSize()
	{
		return this.FRAME_HEADER_SIZE;
	}


	@Override
	public int getSwBlockSize(final IFullSettingsData data)
	{
		/* No SW block */
		return 0;
	}


	@Override
	public int getFMCBlockSize(final IFullSettingsData data)
	{
		/* No FMC block */
		return 0;
	}


	/**
	 * Adds the shot data of every simple salvo to 22 fixed bytes. The data must be
	 * IFullSettingsDataGeneric or the cast fails. TFM and unknown salvo types throw, and invalid
	 * salvoes add nothing.
	 */
	@Override
	public int getShotBlockSize(final IFullSettingsData data)
	{
		/* Read type of data */
		final IFullSettingsDataGeneric gekkoData = (IFullSettingsDataGeneric) data;

		/* Get shot block size for each salvo */
		int size = 22;
		int shotSampleSize = 0;
		// Starts true and is ANDed with each salvo's flag, so it stays true only when no simple
		// salvo has an enabled signal or peak. A null list, or only invalid salvoes, leaves it
		// true.
		boolean noGate = true;
		if (gekkoData.getSalvoes() != null)
		{
			/* Iterate over the salvoes */
			for (final ISalvoBase genericSalvo : gekkoData.getSalvoes())
			{
				/* Depending on the salvo type */
				if (genericSalvo instanceof ISalvo)
				{
					/* Simple salvo */
					final ISalvo salvo = (ISalvo) genericSalvo;

					/* Retrieve size and gate existence status */
					final Pair<Integer, Boolean> salvoSize = GekkoGenericFwStandardFrameSizeV12.getShotBlockSize(salvo, gekkoData, this.tools);
					// Salvo bytes are summed even when the salvo itself has no gate, because its
					// per-timeslot overhead is still counted.
					shotSampleSize += salvoSize.getFirst();
					noGate &= salvoSize.getSecond();
				}
				else if (genericSalvo instanceof ISalvoTFM)
				{
					/* TFM salvo not supported */
					throw new HALSettingsGeneratorDataInvalidException("Unsupported type of salvo \"" + genericSalvo.getClass() + "\"");
				}
				else if (genericSalvo instanceof ISalvoInvalid)
				{
					/* Skip invalid salvo */
				}
				else
				{
					/* Unknown type */
					throw new HALSettingsGeneratorDataInvalidException("Unknown type of salvo \"" + genericSalvo.getClass() + "\"");
				}
			}
		}

		// The 22 fixed bytes are also dropped when no gate exists, so such settings yield 0, not
		// 22.
		if (noGate)
		{
			/* No gate: no shot block, the corresponding block stays empty */
			size = 0;
		}
		else
		{
			/* Add the shot data block size */
			size += shotSampleSize;
		}
		return size;
	}


	/**
	 * Get the shot block size.
	 * 
	 * @param salvo
	 *            Salvo
	 * @param settings
	 *            General settings
	 * @param tools
	 *            Platform tools
	 * @return Shot block size and True if the salvo has no gate
	 */
	public static Pair<Integer, Boolean> getShotBlockSize(final ISalvo salvo, final IFullSettingsDataGeneric settings, final IPlatformTools tools)
	{
		/* Initialize data */
		int res = 0;
		// Each timeslot costs 24 + 2 bytes even without gates. Each enabled signal adds 16 + 2
		// bytes per sample, and each peak adds 14 + 2. With saturation detection on, 8 more bytes
		// plus the digit bits packed into bytes and padded to an even count. Example: 20 digit
		// bits give 3 bytes, padded to 4, so 12 bytes. One timeslot with one signal of 100 samples
		// gives 24 + 16 + 200 + 2 = 242.
		boolean noGate = true;

		/* Get the sampling frequency */
		final double dacqFreq = salvo.getTransducerReception().getSamplingFrequency();

		/* Foreach timeslot */
		for (final int timeslotIndex : MathUtil.count(salvo.getTimeslotCount()))
		{
			/* Add the header size */
			res += 24;

			/* Init slot period */
			double slotPeriod = 0;

			/* Foreach gate */
			for (final IGate gate : salvo.getGates())
			{
				/* Foreach enabled signal */
				for (final int decimation : gate.getSignalEnabled())
				{
					/* There is at least one gate */
					noGate = false;

					/* If the gate is bigger than the maximum period length */
					if (gate.getLength(timeslotIndex) > slotPeriod)
					{
						/* Update the slot period */
						slotPeriod = gate.getLength(timeslotIndex);
					}

					/* Compute the gate sample count */
					final int sampleCount = tools.computeGateSampleCount(dacqFreq, gate.getLength(timeslotIndex), decimation);
					/* 16 bytes for header */
					res += 16;
					/* Two bytes by sample */
					res += sampleCount * 2;
				}

				/* If peak is enabled */
				if (gate.isPeakEnabled())
				{
					/* There is at least one gate */
					noGate = false;

					/* One sample */
					final int sampleCount = 1;
					/* 14 bytes for header */
					res += 14;
					/* Two bytes by sample */
					res += sampleCount * 2;
				}
			}

			/* If saturation detection enabled */
			if (settings.isSaturationDetectionEnabled())
			{
				/* Compute the digit sample number */
				final int digitLength = tools.computeDigitSampleCount(dacqFreq, salvo.getSamplingDepth());
				/* Compute the digit sample count (in bytes) */
				final int digitSampleCount = (digitLength / 8) + (((digitLength % 8) == 0) ? 0 : 1);
				/* Add 8 bytes and the digit bytes rounded up to an even count */
				res += 8 + (((digitSampleCount % 2) == 0) ? digitSampleCount : digitSampleCount + 1);
			}

			/* Add 2 bytes per timeslot */
			res += 2;
		}

		/* Return the size */
		return Pair.of(res, noGate);
	}
}
