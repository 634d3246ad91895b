/*
 * Merging takes IMergeInput entries in order; IMergeResult then maps each input entry to its first
 * and last frame ids.
 */
package fr.m2m.hal;

import fr.m2m.resources.IImpactDataEntry;

/**
 * The HAL as the application sees it; here, the request and result of a merge of data entries.
 */
public interface IHAL {

	/** One data entry to merge. */
	interface IMergeInput {
		IImpactDataEntry getFile();
	}

	/** The range of frame ids that each merged data entry received in the merged entry. */
	interface IMergeResult {
		boolean isMergeOk();

		int getFirstFrameId(IImpactDataEntry dataEntry);

		int getLastFrameId(IImpactDataEntry dataEntry);
	}
}
