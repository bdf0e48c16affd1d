package com.melnevo.ide.commons.findings.services;

import com.melnevo.ide.commons.findings.EFindingFetchError;
import com.melnevo.ide.commons.findings.EFindingFetchState;
import com.melnevo.ide.commons.findings.IdeFinding;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.plugin.IPluginService;

import java.util.List;

/**
 * Keeps the state of the findings of each resource and tells the {@link IFindingsListener listeners} of the fetched
 * findings.
 */
public interface IFindingFetchStateService extends IPluginService {

	/** Adds a listener that hears of all findings fetched later. */
	void addListener(IFindingsListener listener);

	/** Returns the state of the resource; a resource never fetched is {@link EFindingFetchState#OUTDATED}. */
	EFindingFetchState getFindingState(ResourceReference resource);

	/** Marks the findings of the resource as being fetched. */
	void setFindingsFetchPending(ResourceReference resource);

	/** Marks the findings of the resource as fetched. */
	void setFindingsFetchSuccessful(ResourceReference resource, List<IdeFinding> findings);

	/** Marks fetching the findings of the resource as failed. */
	void setFindingsFetchFailure(ResourceReference resource, EFindingFetchError error, String message);

	/** Marks fetching the findings of the resource as failed, with the findings that could still be resolved. */
	void setFindingsFetchFailure(ResourceReference resource, EFindingFetchError error, String message,
			List<IdeFinding> findings);

	/** Marks the findings of all known resources as outdated. */
	void setAllFindingsFetchOutdated();
}
