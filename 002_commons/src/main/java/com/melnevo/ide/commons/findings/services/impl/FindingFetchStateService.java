/*
 * Tracks one fetch state per resource in a concurrent map and tells registered listeners when a
 * fetch succeeds. Fetchers mark resources pending first, then call the success or a failure
 * setter. Only success reaches the listeners, so a failure shows only through getFindingState and
 * the debug log. Marking everything outdated works by dropping every entry, since a missing entry
 * reads as OUTDATED.
 */
package com.melnevo.ide.commons.findings.services.impl;

import com.melnevo.ide.commons.findings.EFindingFetchError;
import com.melnevo.ide.commons.findings.EFindingFetchState;
import com.melnevo.ide.commons.findings.IdeFinding;
import com.melnevo.ide.commons.findings.services.IFindingFetchStateService;
import com.melnevo.ide.commons.findings.services.IFindingsListener;
import com.melnevo.ide.commons.model.ResourceReference;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implementation of {@link IFindingFetchStateService} keeping the states in memory. Safe to use from several threads.
 */
public class FindingFetchStateService implements IFindingFetchStateService {

	private static final Logger LOGGER = LogManager.getLogger(FindingFetchStateService.class);

	private final Map<ResourceReference, EFindingFetchState> states = new ConcurrentHashMap<>();
	/**
	 * CopyOnWriteArrayList lets listeners be added while a notification runs; that notification
	 * keeps iterating the list as it was when it began.
	 */
	private final List<IFindingsListener> listeners = new CopyOnWriteArrayList<>();

	@Override
	public void addListener(IFindingsListener listener) {
		listeners.add(listener);
	}

	@Override
	public EFindingFetchState getFindingState(ResourceReference resource) {
		return states.getOrDefault(resource, EFindingFetchState.OUTDATED);
	}

	@Override
	public void setFindingsFetchPending(ResourceReference resource) {
		states.put(resource, EFindingFetchState.PENDING);
	}

	@Override
	public void setFindingsFetchSuccessful(ResourceReference resource, List<IdeFinding> findings) {
		// The state is set before the listeners run, so a listener that queries getFindingState on
		// this thread already sees SUCCESSFUL.
		states.put(resource, EFindingFetchState.SUCCESSFUL);
		// Listeners run on the caller's thread, one after another; an exception from one stops the
		// rest and reaches the caller.
		listeners.forEach(listener -> listener.onFindingsFetchSucceeded(resource, findings));
	}

	@Override
	public void setFindingsFetchFailure(ResourceReference resource, EFindingFetchError error, String message) {
		LOGGER.debug("Fetching findings for {} failed ({}): {}", resource, error, message);
		states.put(resource, EFindingFetchState.FAILED);
	}

	/** The listeners hear only of fetched findings, so the findings that could still be resolved are dropped. */
	@Override
	public void setFindingsFetchFailure(ResourceReference resource, EFindingFetchError error, String message,
			List<IdeFinding> findings) {
		setFindingsFetchFailure(resource, error, message);
	}

	/** A resource without a state is outdated, see {@link #getFindingState}. */
	@Override
	public void setAllFindingsFetchOutdated() {
		states.clear();
	}
}
