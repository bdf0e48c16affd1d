package com.melnevo.ide.commons.findings.services;

import com.melnevo.ide.commons.findings.IdeFinding;
import com.melnevo.ide.commons.model.ResourceReference;

import java.util.List;

/**
 * Listens to the findings fetched for resources, see {@link IFindingFetchStateService}.
 */
public interface IFindingsListener {

	/** The findings of the resource were fetched. */
	void onFindingsFetchSucceeded(ResourceReference resource, List<IdeFinding> findings);
}
