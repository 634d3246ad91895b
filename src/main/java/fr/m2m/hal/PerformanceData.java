/*
 * Keeps, per stream, the latest frame, dropped-frame and byte rates reported over a window. One
 * Rates object covers the firmware stream, and a map holds a Rates for each software processor id,
 * created on its first report. Producers call updateFwStream and updateSwStream; readers use the
 * IPerformanceData getters, which return 0 for an unknown software id.
 */
package fr.m2m.hal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stream statistics reported by the ring buffer (firmware stream) and the frame processors
 * (software streams), each about every two seconds.
 */
public class PerformanceData implements IPerformanceData {

	/** Rates of one stream: frames/s, dropped frames/s, bytes/s. */
	private static final class Rates {
		/**
		 * Volatile, so getters on other threads see the latest written value without locking.
		 */
		private volatile double frameRate;
		private volatile double droppedFrameRate;
		private volatile double throughput;

		private void update(final long frameCount, final long droppedFrameCount, final long frameSize, final long durationNs) {
			// For example, 50 frames over 2,000,000,000 ns give 25 frames/s, and with 1000-byte
			// frames, 25000 bytes/s.
			final double seconds = durationNs / 1e9;
			frameRate = frameCount / seconds;
			droppedFrameRate = droppedFrameCount / seconds;
			// frameSize is cast first, so the product is computed in double and a large count
			// times size cannot overflow a long.
			throughput = frameCount * (double) frameSize / seconds;
		}
	}

	private final Rates fwStream = new Rates();
	/** By processor instance id: the ids of pool threads keep growing over the platforms built. */
	private final Map<Integer, Rates> swStreams;

	public PerformanceData(final int swStreamCount) {
		// The count is only the map's initial capacity; entries beyond it are still added.
		swStreams = new ConcurrentHashMap<>(swStreamCount);
	}

	public void clear() {
		// A duration of 1 ns rather than 0 makes the zero counts give 0 instead of NaN from 0/0.
		fwStream.update(0, 0, 0, 1);
		// Software rates then read 0 until each processor reports again.
		swStreams.clear();
	}

	/** frameSize: bytes per frame. */
	public void updateFwStream(final long frameCount, final long droppedFrameCount, final int frameSize, final long durationNs) {
		fwStream.update(frameCount, droppedFrameCount, frameSize, durationNs);
	}

	/** frameSize: bytes of the last frame of the window. */
	public void updateSwStream(final int instanceId, final long frameCount, final long frameSize, final long durationNs) {
		// The first report from an id creates its entry; software streams report no dropped
		// frames, so that rate stays 0.
		swStreams.computeIfAbsent(instanceId, id -> new Rates()).update(frameCount, 0, frameSize, durationNs);
	}

	@Override
	public double getFwStreamFrameRate() {
		return fwStream.frameRate;
	}

	@Override
	public double getFwStreamDroppedFrameRate() {
		return fwStream.droppedFrameRate;
	}

	@Override
	public double getFwStreamThroughput() {
		return fwStream.throughput;
	}

	@Override
	public double getSwStreamFrameRate(final int instanceId) {
		final Rates rates = swStreams.get(instanceId);
		// An id that never reported, or one removed by clear, reads as 0.
		return rates == null ? 0 : rates.frameRate;
	}

	@Override
	public double getSwStreamThroughput(final int instanceId) {
		final Rates rates = swStreams.get(instanceId);
		return rates == null ? 0 : rates.throughput;
	}
}
