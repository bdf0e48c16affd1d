/*
 * Keeps fetched findings in a concurrent in-memory map keyed by resource, branch and content hash,
 * so a lookup hits only for an entry stored under the same three values. Entries stay until
 * invalidateAll clears them or a later update under the same key replaces them.
 */
package com.melnevo.ide.commons.findings.services.impl;

import com.melnevo.ide.commons.findings.IdeFinding;
import com.melnevo.ide.commons.findings.services.IFetchFindingsTaskCache;
import com.melnevo.ide.commons.model.ContentHashedResourceReference;
import com.melnevo.ide.commons.model.ResourceReference;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Implementation of {@link IFetchFindingsTaskCache} keeping the findings in memory.
 */
public class FetchFindingsTaskCache implements IFetchFindingsTaskCache {

	private final Map<ContentHashedResourceReference, List<IdeFinding>> findings = new ConcurrentHashMap<>();

	@Override
	public Optional<List<IdeFinding>> getFindings(@Nullable String branch, ResourceReference resource,
			String contentHash) {
		// ConcurrentHashMap.get returns null when nothing is stored under the key, which becomes
		// an empty Optional.
		return Optional.ofNullable(findings.get(new ContentHashedResourceReference(resource, branch, contentHash)));
	}

	@Override
	public void updateFindings(@Nullable String branch, ResourceReference resource, String contentHash,
			List<IdeFinding> findings) {
		// ConcurrentHashMap rejects null values, so the findings must be a list, possibly empty;
		// an earlier entry for the same key is replaced.
		this.findings.put(new ContentHashedResourceReference(resource, branch, contentHash), findings);
	}

	@Override
	public void invalidateAll() {
		findings.clear();
	}
}
