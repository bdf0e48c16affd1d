package com.melnevo.ide.commons.findings.tasks.fetcher;

/**
 * Whether a fetcher reads findings from and writes them to the
 * {@link com.melnevo.ide.commons.findings.services.IFetchFindingsTaskCache}.
 */
public enum ECacheBehaviour {

	/** Cached findings are used, and fetched findings are cached. */
	READ_AND_WRITE,

	/** The cache is neither read nor written. */
	IGNORE;

	public boolean shouldRead() {
		return this == READ_AND_WRITE;
	}

	public boolean shouldWrite() {
		return this == READ_AND_WRITE;
	}
}
