package fr.m2m.hal;

/**
 * Throughput of the firmware lossless stream and of each software processing stream, over the
 * last measuring window; 0 before the first window and after a clear.
 */
public interface IPerformanceData {

	/** Frames per second read from the firmware stream. */
	double getFwStreamFrameRate();

	/** Frames per second skipped on the firmware stream. */
	double getFwStreamDroppedFrameRate();

	/** Bytes per second read from the firmware stream. */
	double getFwStreamThroughput();

	/** Frames per second processed by a software stream: 0 for the display, then one per pool thread. */
	double getSwStreamFrameRate(int instanceId);

	/** Bytes per second produced by a software stream. */
	double getSwStreamThroughput(int instanceId);
}
