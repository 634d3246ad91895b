/*
 * Results of checkAcquisitionStatus: NO_ERROR, or the cause that stopped or broke the acquisition.
 */
package fr.m2m.hal;

/**
 * Health of a running acquisition.
 */
public enum EAcquisitionStatus {
	NO_ERROR,
	/** The lossless stream broke and could not be recovered. */
	LOSSLESS_STREAM_ERROR,
	/** The recording filled the storage and was stopped. */
	DISK_FULL,
	/** Free memory fell under the platform's reserve. */
	MEMORY_FULL
}
