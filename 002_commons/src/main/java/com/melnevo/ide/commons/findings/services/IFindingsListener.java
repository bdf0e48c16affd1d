package com.melnevo.ide.commons.findings.services;

import com.melnevo.ide.commons.findings.EFindingFetchError;
import com.melnevo.ide.commons.findings.IdeFinding;
import com.melnevo.ide.commons.model.ResourceReference;

import java.util.List;

/**
 * Listens to changes of the findings state of resources, see {@link IFindingFetchStateService}. Listeners override
 * the changes they are interested in.
 */
public interface IFindingsListener {

	/** The findings of the resource are being fetched. */
	default void onFindingsFetchPending(ResourceReference resource) {
	}

	/** The findings of the resource were fetched. */
	void onFindingsFetchSucceeded(ResourceReference resource, List<IdeFinding> findings);

	/** Fetching the findings of the resource failed; the findings may be those that could still be resolved. */
	default void onFindingsFetchFailed(ResourceReference resource, EFindingFetchError error, String message,
			List<IdeFinding> findings) {
	}

	/** The findings of the resource may have changed since they were fetched. */
	default void onFindingsFetchOutdated(ResourceReference resource) {
	}
}
