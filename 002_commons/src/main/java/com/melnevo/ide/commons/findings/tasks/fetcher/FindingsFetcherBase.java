package com.melnevo.ide.commons.findings.tasks.fetcher;

import com.melnevo.ide.commons.findings.services.IFindingFetchStateService;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.ENotificationCause;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.services.TaskBase;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base class of the fetchers which fetch the findings of resources for a task and report them to the
 * {@link IFindingFetchStateService}.
 */
public abstract class FindingsFetcherBase {

	private static final Logger LOGGER = LogManager.getLogger(FindingsFetcherBase.class);

	private final Collection<ResourceReference> fetchResources;
	private final TaskBase ownerTask;
	protected final ENotificationCause causeForFetchingFindings;
	protected final IFindingFetchStateService findingStateService;

	protected FindingsFetcherBase(IServiceRegistry serviceRegistry, Collection<ResourceReference> fetchResources,
			ENotificationCause causeForFetchingFindings, TaskBase ownerTask) {
		this.fetchResources = fetchResources;
		this.causeForFetchingFindings = causeForFetchingFindings;
		this.ownerTask = ownerTask;
		findingStateService = serviceRegistry.getService(IFindingFetchStateService.class);
	}

	/**
	 * Fetches the findings of all resources. If the owner task is canceled, the fetch stops early.
	 */
	public void fetchFindings() {
		try {
			// A resource given twice is fetched once.
			doFetchFindings(new LinkedHashSet<>(fetchResources));
		} catch (InterruptedException e) {
			LOGGER.debug("Fetching findings was interrupted.", e);
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Fetches the findings of the given resources and reports them to the {@link #findingStateService}.
	 */
	public abstract void doFetchFindings(Set<ResourceReference> fetchResources) throws InterruptedException;

	/**
	 * Throws an {@link InterruptedException} if the owner task was canceled.
	 */
	protected void checkIfTaskCanceled() throws InterruptedException {
		if (ownerTask.isCanceled()) {
			throw new InterruptedException("Task '" + ownerTask.getLabel() + "' was canceled.");
		}
	}
}
