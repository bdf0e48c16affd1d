package com.melnevo.ide.commons.findings;

/**
 * Why fetching the findings of a resource failed.
 */
public enum EFindingFetchError {

	/** The resource could not be mapped to a resource on a known Melnevo server, or not read for upload. */
	MAPPING,

	/** The Melnevo server could not be reached or did not know the project or branch. */
	NETWORK,

	/** The Melnevo server answered with an error or does not support the request. */
	API
}
