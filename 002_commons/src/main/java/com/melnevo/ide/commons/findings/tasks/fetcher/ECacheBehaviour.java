package com.melnevo.ide.commons.findings.tasks.fetcher;

/**
 * Whether a fetcher reads findings from and writes them to the
 * {@link com.melnevo.ide.commons.findings.services.IFetchFindingsTaskCache}.
 */
public enum ECacheBehaviour {

	/** Cached findings are used, and fetched findings are cached. */
	READ_AND_WRITE(true, true),

	/** The cache is neither read nor written. */
	IGNORE(false, false);

	private final boolean read;
	private final boolean write;

	ECacheBehaviour(boolean read, boolean write) {
		this.read = read;
		this.write = write;
	}

	public boolean shouldRead() {
		return read;
	}

	public boolean shouldWrite() {
		return write;
	}
}
