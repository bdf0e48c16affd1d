package com.melnevo.ide.commons.findings.tasks;

import com.melnevo.ide.commons.findings.tasks.fetcher.ECacheBehaviour;
import com.melnevo.ide.commons.findings.tasks.fetcher.FindingsFetcherBase;
import com.melnevo.ide.commons.findings.tasks.fetcher.PreCommitFileFindingsFetcher;
import com.melnevo.ide.commons.findings.tasks.fetcher.ServerFindingsFetcher;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.ENotificationCause;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.services.TaskBase;

import java.util.Collection;
import java.util.function.Function;

/**
 * Task which fetches findings of resources with a {@link FindingsFetcherBase fetcher}. The results are reported to
 * the {@link com.melnevo.ide.commons.findings.services.IFindingFetchStateService}.
 */
public class FetchFindingsTask extends TaskBase {

	/** Seconds between two polls for pending pre-commit results. */
	private static final int PRE_COMMIT_POLLING_INTERVAL_IN_SEC = 5;

	private final FindingsFetcherBase fetcher;

	/**
	 * The fetcher is created for this task, as it checks the task for cancellation.
	 */
	private FetchFindingsTask(String label, Function<TaskBase, FindingsFetcherBase> fetcherFactory) {
		super(label);
		fetcher = fetcherFactory.apply(this);
	}

	/**
	 * Creates a task fetching the findings of the given files and folders as they are on the Melnevo server.
	 */
	public static FetchFindingsTask createFetchTask(IServiceRegistry serviceRegistry,
			ENotificationCause causeForFetchingFindings, Collection<ResourceReference> resources,
			boolean caseInsensitivePath) {
		return new FetchFindingsTask("Fetching findings", task -> new ServerFindingsFetcher(serviceRegistry,
				resources, causeForFetchingFindings, task, caseInsensitivePath));
	}

	/**
	 * Creates a task uploading the given files for pre-commit analysis and fetching their findings.
	 */
	public static FetchFindingsTask createPreCommitTask(IServiceRegistry serviceRegistry,
			Collection<ResourceReference> files, ENotificationCause causeForFetchingFindings,
			ECacheBehaviour cacheBehaviour) {
		return new FetchFindingsTask("Fetching pre-commit findings", task -> new PreCommitFileFindingsFetcher(
				serviceRegistry, files, causeForFetchingFindings, PRE_COMMIT_POLLING_INTERVAL_IN_SEC, task,
				cacheBehaviour));
	}

	@Override
	public void start() {
		fetcher.fetchFindings();
	}
}
