package com.melnevo.ide.commons.findings.services;

import com.melnevo.ide.commons.findings.IdeFinding;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.plugin.IPluginService;

import java.util.List;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Caches fetched findings by branch, resource and content hash, so unchanged files need not be fetched again.
 */
public interface IFetchFindingsTaskCache extends IPluginService {

	/** Returns the cached findings for the resource with the given contents on the given branch. */
	Optional<List<IdeFinding>> getFindings(@Nullable String branch, ResourceReference resource, String contentHash);

	/** Caches the findings for the resource with the given contents on the given branch. */
	void updateFindings(@Nullable String branch, ResourceReference resource, String contentHash,
			List<IdeFinding> findings);

	/** Removes all cached findings. */
	void invalidateAll();
}
