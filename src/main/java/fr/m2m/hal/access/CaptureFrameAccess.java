/*
 * Indexes a binary capture made of consecutive frames and serves reads of single frames by id. The
 * constructor reads the first header to get the version and the frame size. It then characterizes
 * the first full frame to build the frame info and the extractor factory. Next it walks the
 * channel header by header, recording each frame's id, start offset and size in a list (file
 * order) and a map (by id). Reads look up the offset in the map and, under a lock, position the
 * shared channel and fill the caller's buffer; closing releases the channel and empties both
 * indexes.
 */
package fr.m2m.hal.access;

import fr.m2m.hal.IGeneralPlatformProperties;
import fr.m2m.hal.access.frame.IFrameCharacteristics;
import fr.m2m.hal.access.frame.IHeaderCharacteristics;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.exceptions.HALInvalidDataException;
import fr.m2m.resources.IEntry;
import fr.m2m.resources.IImpactDataEntry;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SeekableByteChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings("deprecation")
public class CaptureFrameAccess implements IFrameAccess {

	private final IEntry dataEntry;

	/**
	 * Serializes readFramePart, because positioning the shared channel and then reading from it
	 * must happen as one step.
	 */
	private final ReentrantLock lock = new ReentrantLock();

	/**
	 * Set to null after an interrupt closes the channel, so that the next read reopens it from
	 * dataEntry.
	 */
	private SeekableByteChannel dataChannel;

	private boolean closed = false;

	private final IFrameInfo frameInfo;

	private CaptureFrameExtractorFactory frameExtractorFactory;

	private final List<Frame> frameList;

	private final Map<Integer, Frame> frameMap;

	private final int frameVersion;

	public CaptureFrameAccess(IImpactDataEntry impactDataEntry, IGeneralPlatformProperties generalPlatformProperties)
			throws IOException {
		this.dataEntry = impactDataEntry.getDataEntry();
		this.dataChannel = this.dataEntry.readBinary();
		try {
			// Get frame characteristics and create frame characterizer
			this.frameVersion = FrameCharacterizer.getFrameVersion(this.dataChannel, 0L);
			final int headerSize = FrameCharacterizer.getHeaderSize(this.frameVersion);
			// TODO: use a pool instead of a new object
			final ByteBuffer brutalBuffer = ByteBuffer.allocate(headerSize);
			// Buffers use the platform's native byte order, the same order allocateBuffer gives to
			// caller buffers.
			brutalBuffer.order(ByteOrder.nativeOrder());
			this.dataChannel.position(0L);
			this.dataChannel.read(brutalBuffer);
			brutalBuffer.rewind();
			final IHeaderCharacteristics headerCharacteristics;
			try {
				headerCharacteristics = FrameCharacterizer.characterizeHeader(brutalBuffer);
			} catch (final Exception e) {
				throw new HALInvalidDataException(this.dataEntry, e);
			}
			// Resets position and limit so the header scan below can reuse this buffer.
			brutalBuffer.clear();
			final int frameSize = headerCharacteristics.getFrameSize();
			// The first frame must hold at least its own header and fit in the channel; otherwise
			// the data is rejected before the full-frame buffer is allocated.
			if (frameSize < headerSize || frameSize > this.dataChannel.size()) {
				throw new HALInvalidDataException(this.dataEntry);
			}
			final ByteBuffer bigBuffer = ByteBuffer.allocate(frameSize);
			bigBuffer.order(ByteOrder.nativeOrder());
			this.dataChannel.position(0L);
			this.dataChannel.read(bigBuffer);
			bigBuffer.rewind();

			try {
				final IFrameCharacteristics frameCharacteristics = FrameCharacterizer.characterizeFrame(bigBuffer);
				this.frameInfo = new CaptureFrameInfo(frameCharacteristics, generalPlatformProperties);
				this.frameExtractorFactory = new CaptureFrameExtractorFactory(frameCharacteristics);
			} catch (final Exception e) {
				throw new HALInvalidDataException(this.dataEntry, e);
			}
			bigBuffer.clear();

			// Frame list
			final int estimatedFrameCount = (int) (this.dataChannel.size() / frameSize);
			this.frameList = new ArrayList<>(estimatedFrameCount);
			this.frameMap = new HashMap<>(estimatedFrameCount);
			long framePos = 0L;
			this.dataChannel.position(framePos);
			// The scan stops at the first read that returns fewer than headerSize bytes, which
			// includes end of stream (-1), so a short trailing fragment is ignored rather than
			// rejected.
			while (this.dataChannel.read(brutalBuffer) == headerSize) {
				brutalBuffer.rewind();
				// TODO: Use UInt
				final int magicHeader = brutalBuffer.getInt(0);
				// Every header must start with this fixed marker, read in native order; any other
				// value rejects the whole entry.
				if (magicHeader == -3232534) {
					final IHeaderCharacteristics frameHeader = FrameCharacterizer.characterizeHeader(brutalBuffer);
					brutalBuffer.clear();
					final int frameSize2 = frameHeader.getFrameSize();
					// A size below the header size would stop framePos from moving past this
					// header, so it is rejected.
					if (frameSize2 < headerSize) {
						throw new HALInvalidDataException(this.dataEntry);
					}
					final int frameId = frameHeader.getFrameId();
					final Frame frame = new Frame(frameId, framePos, frameSize2);
					this.frameList.add(frame);
					// A repeated id overwrites the map entry but still adds a second list entry,
					// so the frame count can exceed the number of distinct ids.
					this.frameMap.put(frameId, frame);
					framePos += frameSize2;
					this.dataChannel.position(framePos);
				} else {
					throw new HALInvalidDataException(this.dataEntry);
				}
			}
		} catch (final Exception e) {
			// Any failure during indexing closes the channel before rethrowing, so a failed
			// construction does not leave it open.
			this.dataChannel.close();
			throw e;
		}

	}

	@Override
	public int getFrameVersion() {
		return this.frameVersion;
	}

	@Override
	public IFrameInfo getFrameInfo() {
		return this.frameInfo;
	}

	@Override
	public IFrameExtractor createFrameExtractor() {
		return this.frameExtractorFactory.create();
	}

	@Override
	public int getAvailableFrameCount() {
		return this.frameList.size();
	}

	@Override
	public int getAvailableFrameId(final int index) {
		// Index follows file order, from 0 to getAvailableFrameCount() - 1.
		return this.frameList.get(index).getId();
	}

	@Override
	public boolean isFrameAvailable(final int frameId) {
		return this.frameMap.keySet().contains(frameId);
	}

	@Override
	public ByteBuffer allocateBuffer(final int capacity) {
		final ByteBuffer res = ByteBuffer.allocateDirect(capacity);
		res.order(ByteOrder.nativeOrder());
		return res;
	}

	@Override
	public void readFrame(final int frameId, final ByteBuffer frameBuffer) throws IOException {
		// frameId must be one for which isFrameAvailable is true; otherwise the lookup yields
		// null.
		final long frameSize = this.frameMap.get(frameId).getSize();
		if (frameSize <= Integer.MAX_VALUE) {
			this.readFramePart(frameId, 0L, (int) frameSize, frameBuffer);
		} else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * This method can be interrupted using a thread interruption.
	 * 
	 * @param frameId
	 * @param offset
	 * @param length
	 * @param frameBuffer
	 * @throws IOException if an I/O error occurs
	 * @see java.lang.Thread#interrupt()
	 */
	@Override
	public void readFramePart(final int frameId, final long offset, final int length, final ByteBuffer frameBuffer)
			throws IOException {
		final long pos = this.frameMap.get(frameId).getAddress();
		try {
			// Check the interrupt flag before taking the lock.
			if (Thread.interrupted()) {
				// Thread.interrupted() clears the flag, and the outer catch sets it again.
				throw new InterruptedException();
			}
			// TODO: Try tryLock instead (to avoid undefinitely blocking if
			// somehow the thread that detain the lock does not release it)
			this.lock.lockInterruptibly();
			try {
				if (this.dataChannel == null) {
					this.dataChannel = this.dataEntry.readBinary();
				}
				this.dataChannel.position(pos + offset);
				// The buffer needs capacity of at least length; bytes are written from its current
				// position up to length.
				this.dataChannel.read(frameBuffer.limit(length));
				// Position goes back to 0 with the limit at length. Fewer bytes than length may
				// have been read.
				frameBuffer.rewind();
			} catch (final ClosedByInterruptException e) {
				// The interrupt has already closed the channel, so it is dropped here and reopened
				// by the next call; the cleared buffer is the only sign that nothing usable was
				// read.
				this.dataChannel = null;
				frameBuffer.clear();
			} catch (final ClosedChannelException e) {
				if (this.closed) {
					// Channel closed by close(): handled as an interruption.
					throw new InterruptedException();
				}
				// Normal exception in case of I/O error
				throw e;
			} finally {
				this.lock.unlock();
			}
		} catch (final InterruptedException e) {
			// Restores the interrupt status cleared by Thread.interrupted() or lockInterruptibly,
			// so callers can still see the interruption.
			Thread.currentThread().interrupt();
			frameBuffer.clear();
		}

	}

	@Override
	public void close() {
		// When the channel was dropped after an interrupt, it is null here, so the indexes are not
		// cleared and closed stays false.
		if (this.dataChannel != null) {
			try {
				this.dataChannel.close();
			} catch (final IOException e) {
				// No resource, we ignore it
			}
			this.frameList.clear();
			this.frameMap.clear();
			this.closed = true;
		}
	}

	/**
	 * Location of one frame in the channel: its id, its start offset from the beginning of the
	 * data, and its length in bytes.
	 */
	private class Frame {

		private final int id;

		private final long address;

		private final long size;

		public Frame(final int id, final long address, final long size) {
			this.id = id;
			this.address = address;
			this.size = size;
		}

		public int getId() {
			return this.id;
		}

		public long getAddress() {
			return this.address;
		}

		public long getSize() {
			return this.size;
		}

	}

}
