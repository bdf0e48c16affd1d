/*
 * Gathers findings per resource from successful fetch callbacks into a concurrent map, then
 * flattens every stored list into one immutable list on request.
 */
package com.melnevo.ide.cli.findings.services;

import com.google.common.collect.ImmutableList;
import com.melnevo.ide.commons.findings.IdeFinding;
import com.melnevo.ide.commons.findings.services.IFindingsListener;
import com.melnevo.ide.commons.model.ResourceReference;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class AccumulatingFindingsListener implements IFindingsListener {

	private final ConcurrentMap<ResourceReference, List<IdeFinding>> successes = new ConcurrentHashMap<>();

	@Override
	public void onFindingsFetchSucceeded(ResourceReference resource, List<IdeFinding> findings) {
		// A later success for the same resource replaces its earlier list instead of adding to it,
		// so repeated fetches do not duplicate findings.
		successes.put(resource, findings);
	}

	/**
	 * Returns all findings whose fetch succeeded so far.
	 */
	public ImmutableList<IdeFinding> getSuccessfullyFetchedFindings() {
		// Collecting into an immutable list means later callbacks never change a result already
		// returned.
		return successes.values().stream().flatMap(Collection::stream).collect(ImmutableList.toImmutableList());
	}
}
