package com.melnevo.ide.commons.findings;

/**
 * The state of the findings of a resource, see
 * {@link com.melnevo.ide.commons.findings.services.IFindingFetchStateService}.
 */
public enum EFindingFetchState {

	/** The findings are being fetched. */
	PENDING,

	/** The findings were fetched. */
	SUCCESSFUL,

	/** Fetching the findings failed. */
	FAILED,

	/** The findings were never fetched or may have changed since. */
	OUTDATED;

	public boolean isPending() {
		return this == PENDING;
	}
}
