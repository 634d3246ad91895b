/*
 * Opens capture data entries for frame access, merges several captures into one file, and drops
 * unwanted frames from a capture in place. Merging reads each source frame by frame through
 * CaptureFrameAccess and rewrites each frame id in its header. The ids are shifted so they stay
 * unique across sources, and the shifted range for each source is recorded in a MergeResult.
 * Pruning makes one pass to find the ids to drop, then a second pass that copies the kept frames
 * to a temporary file. It then copies that file back over the entry.
 */
package fr.m2m.hal.platform.portable.generic;

import fr.cea.impact.core.utils.io.ImpactIOUtils;
import fr.m2m.capture.Pair;
import fr.m2m.hal.IGeneralPlatformProperties;
import fr.m2m.hal.IHAL;
import fr.m2m.hal.IPlatformFrameServices;
import fr.m2m.hal.access.CaptureFrameAccess;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.resources.IImpactDataEntry;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PlatformGekkoGenericFrameServices implements IPlatformFrameServices {

    @Override
    public IFrameAccess openDataEntry(final IImpactDataEntry dataEntry, final IGeneralPlatformProperties platformProperties) throws IOException {
        return new CaptureFrameAccess(dataEntry, platformProperties);
    }

    /**
     * Maps each merged source entry to its first and last frame id in the merged output.
     */
    private static class MergeResult implements IHAL.IMergeResult {
        // File, FrameIdFirst, FrameIdLast
        private final Map<IImpactDataEntry, Pair<Integer, Integer>> frameIdMap = new HashMap<>();

        void addSrcDataFile(final IImpactDataEntry src, final int frameIdFirst, final int frameIdLast) throws IOException {
            frameIdMap.put(src, Pair.of(frameIdFirst, frameIdLast));
        }

        @Override
        public boolean isMergeOk() {
            // Reports success unconditionally, since any failure during the merge surfaces as an
            // IOException instead.
            return true;
        }

        @Override
        public int getFirstFrameId(IImpactDataEntry dataEntry) {
            // Looking up an entry that was never added makes get return null, so the call throws
            // NullPointerException.
            return frameIdMap.get(dataEntry).getFirst();
        }

        @Override
        public int getLastFrameId(IImpactDataEntry dataEntry) {
            return frameIdMap.get(dataEntry).getSecond();
        }
    }

    @Override
    public IHAL.IMergeResult mergeDataEntries(final IImpactDataEntry dstDataEntry, final Iterable<IHAL.IMergeInput> inDataEntries, final IGeneralPlatformProperties platformProperties) throws IOException {
        final MergeResult mergeResult = new MergeResult();
        ByteBuffer bb = null;
        // The destination is removed first so the merged output starts from an empty file.
        if(dstDataEntry.getDataEntry().exists()) {
            dstDataEntry.getDataEntry().delete();
        }
        try(WritableByteChannel outChannel = dstDataEntry.getDataEntry().createBinary()) {
            // Starting id for the current source in the merged numbering; it grows after each
            // source.
            int frameIdOffset = 0;
            for(final IHAL.IMergeInput inMerge : inDataEntries) {
                IImpactDataEntry inDataEntry = inMerge.getFile();
                try(final CaptureFrameAccess inAccess = new CaptureFrameAccess(inDataEntry, platformProperties)) {
                    int frameCounter = 0;
                    for(int availableFrameIdx = 0; availableFrameIdx < inAccess.getAvailableFrameCount(); availableFrameIdx++) {
                        int availableFrameId = inAccess.getAvailableFrameId(availableFrameIdx);
                        // Tracks the highest frame id seen, not a count, so gaps in a source still
                        // reserve their ids.
                        frameCounter = Math.max(frameCounter, availableFrameId);
                        final int frameSize = (int) inAccess.getFrameInfo().getFrameSize(availableFrameId);
                        // One buffer is reused across all frames and sources and is reallocated
                        // only when a larger frame appears.
                        if(bb==null || bb.capacity() < frameSize) {
                            bb = inAccess.allocateBuffer(frameSize);
                        } else {
                            bb.clear();
                        }
                        inAccess.readFrame(availableFrameId, bb);
                        // Overwrites the frame id stored in the header at the position used by
                        // this frame version. For example, if the first source ends at id 9, the
                        // offset becomes 10, so id 3 in the second source is written as 13.
                        bb.putInt(FrameCharacterizer.positionFrameIdFromHeader(inAccess.getFrameVersion()), frameIdOffset + availableFrameId);
                        outChannel.write(bb);
                    }
                    mergeResult.addSrcDataFile(inDataEntry, frameIdOffset, frameIdOffset + frameCounter);
                    // The next source starts just past this one's highest id. A source with no
                    // frames still advances the offset by 1, because frameCounter stays 0.
                    frameIdOffset += frameCounter+1;
                }
            }
        }
        return mergeResult;
    }

    @Override
    public boolean generateNewDataEntries(final IImpactDataEntry inDataEntry, final Set<Integer> availableFrameIds, final IGeneralPlatformProperties platformProperties) throws IOException {
        // A null entry or id set is reported as failure rather than thrown.
        if(availableFrameIds == null || inDataEntry == null) {
            // Error
            return false;
        }

        // Expected frame Ids to set is the Set<Integer> availableFrameIds

        // First loop detect missing frames
        final Set<Integer> missingFrameIds = new HashSet<>();
        try(final CaptureFrameAccess inAccess = new CaptureFrameAccess(inDataEntry, platformProperties)) {
            for(int availableFrameIdx = 0; availableFrameIdx < inAccess.getAvailableFrameCount(); availableFrameIdx++) {
                int availableFrameId = inAccess.getAvailableFrameId(availableFrameIdx);
                // Collects ids that are present in the file but absent from the given set; these
                // are the frames removed below.
                if(!availableFrameIds.contains(availableFrameId)) {
                    missingFrameIds.add(availableFrameId);
                }
            }
        }

        // Nothing to remove, so the entry is left untouched.
        if(missingFrameIds.isEmpty()) {
            // Success
            return true;
        }


        // copy inDataEntry in temporary channel without missing frames
        ByteBuffer bb = null;
        // The kept frames go to a temporary file first, so the entry is read fully before it is
        // overwritten.
        final Path dataBinTmpPath = Files.createTempFile(null, "data_tmp.bin");
        try(FileChannel inOutTmpChannel = FileChannel.open(dataBinTmpPath, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.SYNC)) {
            try(final CaptureFrameAccess inAccess = new CaptureFrameAccess(inDataEntry, platformProperties)) {
                for(int availableFrameIdx = 0; availableFrameIdx < inAccess.getAvailableFrameCount(); availableFrameIdx++) {
                    int availableFrameId = inAccess.getAvailableFrameId(availableFrameIdx);
                    if(!missingFrameIds.contains(availableFrameId)) {
                        final int frameSize = (int) inAccess.getFrameInfo().getFrameSize(availableFrameId);
                        if(bb==null || bb.capacity() < frameSize) {
                            // A heap buffer in native byte order is used here, unlike the merge,
                            // which allocates through the frame access.
                            bb = ByteBuffer.allocate(frameSize);
                            bb.order(ByteOrder.nativeOrder());
                        } else {
                            bb.clear();
                        }
                        inAccess.readFrame(availableFrameId, bb);
                        inOutTmpChannel.write(bb);
                    }
                }
            }
            // Forces the data to disk before the channel closes and the file is copied back.
            inOutTmpChannel.force(true);
        }
        // Replaces the entry's contents with the filtered copy and then removes the temporary
        // file. If the copy throws, the temporary file is not deleted.
        ImpactIOUtils.copyStream(dataBinTmpPath.toFile(), inDataEntry.getDataEntry());
        Files.deleteIfExists(dataBinTmpPath);
        return true;
    }
}
