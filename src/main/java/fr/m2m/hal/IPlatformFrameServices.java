package fr.m2m.hal;

import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.resources.IImpactDataEntry;

import java.io.IOException;
import java.util.Set;

/**
 * Services on recorded data entries, available without a device.
 */
public interface IPlatformFrameServices {

	/** Opens the frames of a data entry; the caller closes the result. */
	IFrameAccess openDataEntry(IImpactDataEntry dataEntry, IGeneralPlatformProperties platformProperties) throws IOException;

	/** Writes the frames of every input, in order, into dstDataEntry with frame ids made unique. */
	IHAL.IMergeResult mergeDataEntries(IImpactDataEntry dstDataEntry, Iterable<IHAL.IMergeInput> inDataEntries,
			IGeneralPlatformProperties platformProperties) throws IOException;

	/** Keeps in inDataEntry only the frames whose id is in availableFrameIds. */
	boolean generateNewDataEntries(IImpactDataEntry inDataEntry, Set<Integer> availableFrameIds,
			IGeneralPlatformProperties platformProperties) throws IOException;
}
