/*
 * Fetches findings for local files by uploading them to a server for pre-commit analysis and
 * polling until the server reports results. doFetchFindings marks every requested file as pending
 * and turns each file into an upload item: it maps the file to a remote resource and hashes its
 * branch and content. Files whose findings come from the cache are not uploaded. It sends one
 * request per server, project and branch group, then sleeps and polls the unfinished requests
 * until none remain or the time budget runs out. Each server response ends one of three ways:
 * failure with global errors, handling of a finished result by the subclass, or another polling
 * round. Problems at the server, project, network or API level mark the affected files as failed
 * through findingStateService; subclasses build the upload payload and process finished results.
 */
package com.melnevo.ide.commons.findings.tasks.fetcher;

import com.google.common.base.Preconditions;
import com.google.common.collect.MoreCollectors;
import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.melnevo.ide.commons.client.exceptions.ApiNotSupportedException;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.exceptions.ProjectNotFoundException;
import com.melnevo.ide.commons.client.services.IMelnevoConnectorService;
import com.melnevo.ide.commons.findings.EFindingFetchError;
import com.melnevo.ide.commons.findings.IdeFinding;
import com.melnevo.ide.commons.findings.IdeFindingUtils;
import com.melnevo.ide.commons.findings.IdePreCommitResult;
import com.melnevo.ide.commons.findings.IdePreCommitResult.PreCommitErrorDetail;
import com.melnevo.ide.commons.findings.IdePreCommitUploadData;
import com.melnevo.ide.commons.findings.IdeTrackedFinding;
import com.melnevo.ide.commons.findings.PreCommitUploadItem;
import com.melnevo.ide.commons.findings.services.IFetchFindingsTaskCache;
import com.melnevo.ide.commons.mappings.ResourceMappingResult;
import com.melnevo.ide.commons.mappings.services.IResourceMappingService;
import com.melnevo.ide.commons.model.IdeCommit;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.model.VcsResourceReference;
import com.melnevo.ide.commons.notification.ENotificationCause;
import com.melnevo.ide.commons.notification.Notifications;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.services.IResourceResolutionService;
import com.melnevo.ide.commons.plugin.services.TaskBase;
import com.melnevo.ide.commons.plugin.services.UnsupportedTypeException;
import com.melnevo.ide.commons.precommit.PreCommitUtils;
import com.melnevo.ide.commons.servers.AuthenticationInfo;
import com.melnevo.ide.commons.servers.services.IServerCredentialsManager;
import com.melnevo.ide.commons.vcs.CheckoutUtils;
import com.melnevo.ide.commons.vcs.services.ICheckoutFactory;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.solmerio.lib.commons.uniformpath.UniformPath;
import org.solmerio.lib.commons.uniformpath.UniformPathCompatibilityUtil;

/**
 * A base-implementation of a {@link FindingsFetcherBase} which is capable of fetching the pre-commit-findings from a
 * melnevo-server.
 */
abstract class PreCommitFindingsFetcherBase extends FindingsFetcherBase {
	/**
	 * Protected so that subclasses log under this class's logger.
	 */
	protected static final Logger LOGGER = LogManager.getLogger(PreCommitFindingsFetcherBase.class);

	/**
	 * Guava picks the concrete algorithm for goodFastHash per running process, so content keys
	 * from it are meant to be compared only within one run.
	 */
	private static final HashFunction HASHER = Hashing.goodFastHash(128);
	private static final String PRE_COMMIT_API_NOT_SUPPORTED_ERROR_MESSAGE = "Pre-commit findings could not be retrieved because the server does not support this feature";
	private static final String PRE_COMMIT_POLLING_TIME_OUT = "The pre-commit timed out";
	/**
	 * Total polling budget, counted from the moment the initial requests have returned, not from
	 * the start of the fetch.
	 */
	private static final long POLLING_TIME_OUT_IN_MILLISECONDS = TimeUnit.MINUTES.toMillis(3);
	/**
	 * Seconds slept before every poll, including the first, so the earliest poll happens one full
	 * interval after the requests.
	 */
	private final int pollingIntervalInSec;
	protected final INotificationService notificationService;

	private final ICheckoutFactory checkoutFactory;
	protected final IServerCredentialsManager credentialsManager;
	protected final IMelnevoConnectorService connectorService;
	private final IResourceMappingService resourceMappingService;
	protected final IResourceResolutionService resourceResolutionService;

	protected final IFetchFindingsTaskCache findingsCache;
	/**
	 * Only its shouldRead decision is used here; it controls whether cached findings may replace
	 * an upload.
	 */
	protected final ECacheBehaviour cacheBehaviour;

	PreCommitFindingsFetcherBase(IServiceRegistry serviceRegistry, Collection<ResourceReference> fetchResources,
								 ENotificationCause causeForFetchingFindings, int pollingIntervalInSec,
								 TaskBase ownerTask, ECacheBehaviour cacheBehaviour) {
		super(serviceRegistry, fetchResources, causeForFetchingFindings, ownerTask);
		// A folder reference makes the constructor throw IllegalArgumentException, because every
		// later step reads, hashes and maps single files.
		Preconditions.checkArgument(fetchResources.stream().allMatch(ResourceReference::isFile),
				"The PreCommitFindingsFetcher does not support folders as ResourceReference.");
		this.pollingIntervalInSec = pollingIntervalInSec;
		this.cacheBehaviour = cacheBehaviour;

		// All services are looked up once and reused for every fetch this instance runs.
		findingsCache = serviceRegistry.getService(IFetchFindingsTaskCache.class);
		notificationService = serviceRegistry.getService(INotificationService.class);
		checkoutFactory = serviceRegistry.getService(ICheckoutFactory.class);
		credentialsManager = serviceRegistry.getService(IServerCredentialsManager.class);
		connectorService = serviceRegistry.getService(IMelnevoConnectorService.class);
		resourceMappingService = serviceRegistry.getService(IResourceMappingService.class);
		resourceResolutionService = serviceRegistry.getService(IResourceResolutionService.class);
	}

	@Override
	public final void doFetchFindings(Set<ResourceReference> fetchFileResources) throws InterruptedException {
		LOGGER.traceEntry(null, fetchFileResources);

		// Marking all files pending first matters: the error paths below fail only files that are
		// still pending, so files already settled by the cache or by a finished result keep their
		// state.
		fetchFileResources.forEach(findingStateService::setFindingsFetchPending);

		// Files that fail mapping, cannot be read or hit the cache are left out of the returned
		// list, and their state is already set.
		List<PreCommitUploadItem> uploadItems = calculateUploadItems(fetchFileResources);
		// Results that come back finished or with global errors are handled inside this call; only
		// unfinished ones are returned for polling.
		List<PreCommitResultItems> pendingResults = requestPrecommit(uploadItems);

		// Until all results are available
		long deadline = System.currentTimeMillis() + POLLING_TIME_OUT_IN_MILLISECONDS;
		// The deadline is checked before the sleep, so the last round can end later than the
		// deadline by up to one interval plus one poll. For example, with a 10 second interval and
		// 1 second left, one more 10 second sleep and poll still run.
		while (!pendingResults.isEmpty() && System.currentTimeMillis() < deadline) {
			// An interrupt during the sleep propagates as InterruptedException and stops polling,
			// leaving pending files as they are.
			Thread.sleep(TimeUnit.SECONDS.toMillis(pollingIntervalInSec));
			pendingResults = pollPreCommit(pendingResults);
			// Cancellation is checked once per round, after the poll, so a cancel request takes
			// effect only after the current sleep and poll.
			checkIfTaskCanceled();
		}

		// Timed out
		if (!pendingResults.isEmpty()) {
			// One global notification covers the timeout. Each file still tied to an unfinished
			// request is then marked as a NETWORK failure.
			notificationService.reportNotifications(causeForFetchingFindings,
					Notifications.preCommitError(IdePreCommitResult.finished()
							.addGlobalError(PreCommitErrorDetail.POLLING_TIME_OUT, PRE_COMMIT_POLLING_TIME_OUT, true).build()));
			pendingResults.stream()
					.flatMap(result -> result.getUploadItems().stream())
					.forEach(upload -> findingStateService.setFindingsFetchFailure(upload.getLocalResource(),
							EFindingFetchError.NETWORK, PRE_COMMIT_POLLING_TIME_OUT));
		}

		LOGGER.traceExit();
	}

	/**
	 * Maps the local {@link ResourceReference}s to corresponding {@link RemoteResourceReference}s and generates the
	 * local content-key for caching.
	 *
	 * @return The {@link PreCommitUploadItem}s.
	 */
	private List<PreCommitUploadItem> calculateUploadItems(Set<ResourceReference> fetchFileResources) {
		LOGGER.traceEntry(null, fetchFileResources);
		List<PreCommitUploadItem> uploadItems = new ArrayList<>();

		for (ResourceReference localResource : fetchFileResources) {
			// Null when no branch is checked out; the null branch then goes into both the mapping
			// and the content hash.
			String baseBranch = CheckoutUtils.getCheckedOutBranch(checkoutFactory, localResource).orElse(null);
			ResourceMappingResult mappingResult = resourceMappingService
					.map(new VcsResourceReference(localResource, baseBranch));
			// A mapping failure is reported and recorded for this file only; the loop moves on to
			// the next file.
			if (!mappingResult.isSuccessful()) {
				notificationService.reportNotification(causeForFetchingFindings,
						Notifications.mappingProblem(localResource, mappingResult.getMappingFailure()));
				findingStateService.setFindingsFetchFailure(localResource, EFindingFetchError.MAPPING,
						"Mapping problem.");
				continue;
			}

			try {
				// readContents may throw UnsupportedTypeException for resource types it cannot
				// read; that is caught below and recorded as a MAPPING failure.
				HashCode hashCode = generateContentHashKey(baseBranch, localResource);

				PreCommitUploadItem uploadItem = new PreCommitUploadItem(localResource, mappingResult.getRemoteResource(),
						hashCode.toString());
				// On a cache hit the file's state is already set to successful, so it must not
				// also be uploaded.
				if (readFindingsFromCache(uploadItem)) {
					continue;
				}

				uploadItems.add(uploadItem);
			} catch (UnsupportedTypeException e) {
				notificationService.reportNotification(causeForFetchingFindings,
						Notifications.unsupportedResourceTypeWarning(localResource));
				LOGGER.catching(e);
				findingStateService.setFindingsFetchFailure(localResource, EFindingFetchError.MAPPING, e.getMessage());
			}
		}

		return LOGGER.traceExit(uploadItems);
	}

	private boolean readFindingsFromCache(PreCommitUploadItem uploadItem) {
		// The cache lookup is keyed by the remote branch, the local resource and the content hash.
		// A change to the file content or the checked-out branch therefore yields a different key
		// and a cache miss.
		if (cacheBehaviour.shouldRead()) {
			ResourceReference localResource = uploadItem.getLocalResource();
			List<IdeFinding> cachedFindings = findingsCache
					.getFindings(uploadItem.getRemoteResource().getBranch().orElse(null), localResource,
							uploadItem.getContentHash())
					.orElse(null);
			if (cachedFindings != null) {
				LOGGER.debug("Using cached {} findings for {}.", cachedFindings.size(), localResource);
				findingStateService.setFindingsFetchSuccessful(localResource, cachedFindings);
				return true;
			}
		}
		return false;
	}

	private List<PreCommitResultItems> requestPrecommit(List<PreCommitUploadItem> uploadItems) {
		LOGGER.traceEntry(null, uploadItems);

		// Group by server
		Map<URI, List<PreCommitUploadItem>> uploadsPerServer = uploadItems.stream()
				.collect(Collectors.groupingBy(PreCommitUploadItem::getServer));

		// Collects the unfinished results from every server that answered without an exception.
		List<PreCommitResultItems> pendingResults = new ArrayList<>();

		// Credentials are looked up once per server, and each server is handled separately, so an
		// exception on one server does not stop the others.
		for (Entry<URI, List<PreCommitUploadItem>> entry : uploadsPerServer.entrySet()) {
			URI serverUri = entry.getKey();
			List<PreCommitUploadItem> uploads = entry.getValue();
			AuthenticationInfo info = credentialsManager.getAuthenticationInfo(serverUri).orElse(null);

			// Without stored credentials no request is made, and every upload item for that server
			// fails with MAPPING.
			if (info == null) {
				notificationService.reportNotification(causeForFetchingFindings,
						Notifications.serverUrlNotFound(serverUri));
				uploads.forEach(upload -> findingStateService.setFindingsFetchFailure(upload.getLocalResource(),
						EFindingFetchError.MAPPING, String.format("Melnevo server %s unknown.", serverUri)));
				continue;
			}

			// A network or API exception on one project aborts the remaining projects of this
			// server. Unfinished results already collected for earlier projects are dropped as
			// well, and the isPending filter below then fails exactly the files that were not yet
			// settled.
			try {
				pendingResults.addAll(requestPrecommitForServer(serverUri, info, uploads));
			} catch (NetworkExceptionBase e) {
				LOGGER.debug(() -> "Network exception for " + serverUri, e);
				notificationService.reportNotification(causeForFetchingFindings,
						Notifications.connectionError(serverUri, e.getServerState()));
				uploads.stream().filter(this::isPending).forEach(upload -> findingStateService
						.setFindingsFetchFailure(upload.getLocalResource(), EFindingFetchError.NETWORK, e.getMessage()));
			} catch (ApiNotSupportedException e) {
				LOGGER.debug(() -> "API not supported for " + serverUri, e);
				notificationService.reportNotification(causeForFetchingFindings, Notifications.apiNotSupported(serverUri,
						e.getLowestSupportedServerVersion(), PRE_COMMIT_API_NOT_SUPPORTED_ERROR_MESSAGE));
				uploads.stream().filter(this::isPending)
						.forEach(upload -> findingStateService.setFindingsFetchFailure(upload.getLocalResource(),
								EFindingFetchError.API, PRE_COMMIT_API_NOT_SUPPORTED_ERROR_MESSAGE));
			}
		}

		return LOGGER.traceExit(pendingResults);
	}

	/**
	 * A missing project is handled here, per project, so the other projects on the same server
	 * still get their requests. Network and API exceptions propagate to the server level.
	 */
	private List<PreCommitResultItems> requestPrecommitForServer(URI serverUri, AuthenticationInfo info,
																 List<PreCommitUploadItem> filteredUploads) throws NetworkExceptionBase, ApiNotSupportedException {
		LOGGER.traceEntry(null, serverUri, info, filteredUploads);

		// Group by project
		Map<String, List<PreCommitUploadItem>> uploadsPerProject = filteredUploads.stream()
				.collect(Collectors.groupingBy(PreCommitUploadItem::getMelnevoProject));

		List<PreCommitResultItems> pendingResults = new ArrayList<>();

		for (Entry<String, List<PreCommitUploadItem>> entry : uploadsPerProject.entrySet()) {
			String projectId = entry.getKey();
			List<PreCommitUploadItem> uploads = entry.getValue();

			try {
				pendingResults.addAll(requestPrecommitForProject(serverUri, info, projectId, uploads));
			} catch (ProjectNotFoundException e) {
				LOGGER.debug(() -> "Project " + projectId + " not found", e);
				notificationService.reportNotification(causeForFetchingFindings,
						Notifications.projectNotFound(serverUri, projectId));
				uploads.stream().filter(this::isPending).forEach(upload -> findingStateService
						.setFindingsFetchFailure(upload.getLocalResource(), EFindingFetchError.NETWORK,
								String.format("Project %s does not exist", projectId)));
			}
		}

		return LOGGER.traceExit(pendingResults);
	}

	/**
	 * Items are grouped by remote branch, with the absent branch forming its own group, and each
	 * group is sent as one request.
	 */
	private List<PreCommitResultItems> requestPrecommitForProject(URI serverUri, AuthenticationInfo info,
																  String projectId, List<PreCommitUploadItem> filteredUploads) throws NetworkExceptionBase, ApiNotSupportedException, ProjectNotFoundException {
		LOGGER.traceEntry(null, serverUri, info, projectId, filteredUploads);

		// Group by base branch
		Map<Optional<String>, List<PreCommitUploadItem>> uploadsPerBranch = filteredUploads.stream()
				.collect(Collectors.groupingBy(PreCommitUploadItem::getRemoteBranch));

		List<PreCommitResultItems> pendingResults = new ArrayList<>();

		for (Entry<Optional<String>, List<PreCommitUploadItem>> entry : uploadsPerBranch.entrySet()) {
			// An empty branch key is sent as null.
			String branch = entry.getKey().orElse(null);
			List<PreCommitUploadItem> uploads = entry.getValue();

			// Request
			IdePreCommitResult preCommitResult = connectorService.requestPreCommit3Result(info.asNamedServerDetails(serverUri),
					projectId,
					branch,
					buildPreCommitUploadData(uploads));
			LOGGER.debug("Request result: {}", preCommitResult);

			// Errors are reported as notifications before the outcome is decided, so files can
			// receive a notification as well as a failure state.
			if (preCommitResult.hasErrors()) {
				notificationService.reportNotifications(causeForFetchingFindings,
						Notifications.preCommitError(preCommitResult));
			}

			// Global errors take precedence: a finished result that carries global errors is
			// recorded as a failure and is not passed to handleResults.
			if (preCommitResult.hasGlobalErrors()) {
				handleGlobalErrorResults(preCommitResult, uploads, info);
			} else if (preCommitResult.isFinished()) {
				handleResults(preCommitResult, uploads, info);
			} else {
				// The unfinished result keeps its token, which pollPreCommitForServer uses to ask
				// for progress on this group of files.
				pendingResults.add(new PreCommitResultItems(preCommitResult, uploads));
			}
		}

		return LOGGER.traceExit(pendingResults);
	}

	/**
	 * Polls with the same server, project and error structure as the request phase and returns
	 * what is still unfinished for the next round.
	 */
	private List<PreCommitResultItems> pollPreCommit(List<PreCommitResultItems> pendingResults) {
		LOGGER.traceEntry(null, pendingResults);

		// Group by server
		Map<URI, List<PreCommitResultItems>> pendingResultsPerServer = pendingResults.stream()
				.collect(Collectors.groupingBy(PreCommitResultItems::getServer));

		List<PreCommitResultItems> stillPendingResults = new ArrayList<>();

		for (Entry<URI, List<PreCommitResultItems>> entry : pendingResultsPerServer.entrySet()) {
			URI serverUri = entry.getKey();
			List<PreCommitResultItems> results = entry.getValue();
			// Credentials are read again in every round. If they are gone, all files of that
			// server fail, without the isPending filter used for exceptions.
			AuthenticationInfo info = credentialsManager.getAuthenticationInfo(serverUri).orElse(null);

			if (info == null) {
				notificationService.reportNotification(causeForFetchingFindings,
						Notifications.serverUrlNotFound(serverUri));
				results.stream().flatMap(result -> result.getUploadItems().stream())
						.forEach(upload -> findingStateService.setFindingsFetchFailure(upload.getLocalResource(),
								EFindingFetchError.MAPPING, String.format("Melnevo server %s unknown.", serverUri)));
				continue;
			}

			try {
				// As in the request phase, an exception here discards this server's remaining and
				// still-pending results for the round; the isPending filter fails only files that
				// are still unsettled.
				stillPendingResults.addAll(pollPreCommitForServer(serverUri, info, results));
			} catch (NetworkExceptionBase e) {
				LOGGER.debug(() -> "Network exception for " + serverUri, e);
				notificationService.reportNotification(causeForFetchingFindings,
						Notifications.connectionError(serverUri, e.getServerState()));
				results.stream()
						.flatMap(result -> result.getUploadItems().stream())
						.filter(this::isPending)
						.forEach(upload -> findingStateService.setFindingsFetchFailure(upload.getLocalResource(),
								EFindingFetchError.NETWORK, e.getMessage()));
			} catch (ApiNotSupportedException e) {
				LOGGER.catching(e);
				notificationService.reportNotification(causeForFetchingFindings, Notifications.apiNotSupported(serverUri,
						e.getLowestSupportedServerVersion(), PRE_COMMIT_API_NOT_SUPPORTED_ERROR_MESSAGE));
				results.stream()
						.flatMap(result -> result.getUploadItems().stream())
						.filter(this::isPending)
						.forEach(upload -> findingStateService.setFindingsFetchFailure(upload.getLocalResource(),
								EFindingFetchError.API, PRE_COMMIT_API_NOT_SUPPORTED_ERROR_MESSAGE));
			}

		}

		return LOGGER.traceExit(stillPendingResults);
	}

	private List<PreCommitResultItems> pollPreCommitForServer(URI serverUri, AuthenticationInfo info,
															  List<PreCommitResultItems> pendingResults) throws NetworkExceptionBase, ApiNotSupportedException {
		LOGGER.traceEntry(null, serverUri, info, pendingResults);

		// Results are grouped by project only to pass the project id; each pending result is still
		// polled on its own.
		Map<String, List<PreCommitResultItems>> resultsPerProject = pendingResults.stream()
				.collect(Collectors.groupingBy(PreCommitResultItems::getMelnevoProject));

		List<PreCommitResultItems> stillPendingResults = new ArrayList<>();

		for (Entry<String, List<PreCommitResultItems>> entry : resultsPerProject.entrySet()) {
			String projectId = entry.getKey();
			List<PreCommitResultItems> results = entry.getValue();

			for (PreCommitResultItems pendingResult : results) {
				List<PreCommitUploadItem> uploads = pendingResult.getUploadItems();
				// The poll names the remote uniform paths of exactly the files covered by this
				// result.
				List<String> allUniformPaths = uploads.stream()
						.map(item -> item.getRemoteResource().getUniformPath().toString())
						.collect(Collectors.toList());

				// Each poll uses the token of the most recent result for this group, not the token
				// from the initial request.
				IdePreCommitResult preCommitResult = connectorService.pollPreCommit3Result(info.asNamedServerDetails(serverUri),
						projectId,
						pendingResult.getPreCommitResult().getToken(),
						allUniformPaths);
				LOGGER.debug("Polling result {} of {}", preCommitResult, pendingResult);

				if (preCommitResult.hasErrors()) {
					notificationService.reportNotifications(causeForFetchingFindings,
							Notifications.preCommitError(preCommitResult));
				}

				if (preCommitResult.hasGlobalErrors()) {
					handleGlobalErrorResults(preCommitResult, uploads, info);
				} else if (preCommitResult.isFinished()) {
					handleResults(preCommitResult, uploads, info);
				} else {
					// The fresh result replaces the old one, so the next round polls with its
					// token.
					stillPendingResults.add(new PreCommitResultItems(preCommitResult, uploads));
				}
			}
		}

		return LOGGER.traceExit(stillPendingResults);
	}

	private void handleGlobalErrorResults(IdePreCommitResult preCommitResult,
										  Collection<PreCommitUploadItem> uploadItems, AuthenticationInfo info) {
		// Files are still marked as failed when there are global errors, but any findings the
		// server returned for them are passed along with the squashed error text.
		for (String remotePath : preCommitResult.getAllAnalyzedPaths()) {
			PreCommitUploadItem correspondingUploadItem = getCorrespondingUploadItem(uploadItems, remotePath);
			List<IdeFinding> resolvedFindings = resolveFindings(preCommitResult, correspondingUploadItem, remotePath, info);
			findingStateService.setFindingsFetchFailure(correspondingUploadItem.getLocalResource(),
					EFindingFetchError.API, preCommitResult.getSquashedGlobalErrors(), resolvedFindings);
		}
	}

	/**
	 * Returns the {@link PreCommitUploadItem} with the given remotePath.
	 */
	protected static PreCommitUploadItem getCorrespondingUploadItem(Collection<PreCommitUploadItem> uploadItems,
																	String remotePath) {
		// MoreCollectors.onlyElement throws if no item or more than one item has this path, so
		// every analyzed path must match exactly one uploaded file.
		return uploadItems.stream()
				.filter(item -> item.getRemoteResource().getUniformPath().toString().equals(remotePath))
				.collect(MoreCollectors.onlyElement());
	}

	/**
	 * Extracts all findings for the given remote path from the given {@link IdePreCommitResult}.
	 */
	protected static List<IdeFinding> resolveFindings(IdePreCommitResult preCommitResult,
													  PreCommitUploadItem uploadItem, String remotePath, AuthenticationInfo info) {
		// Each finding is tied to the pre-commit branch that belongs to its base branch, so
		// findings link to the server's pre-commit view of the file.
		List<IdeFinding> result = new ArrayList<>();

		Collection<IdeTrackedFinding> findingDtos = preCommitResult.getFindings(remotePath);
		for (IdeTrackedFinding findingDto : findingDtos) {
			UniformPath uniformPath = UniformPathCompatibilityUtil.convert(findingDto.locationUniformPath);
			// Every finding the server returns for remotePath must lie in the uploaded file; a
			// finding elsewhere makes the method throw IllegalArgumentException.
			Preconditions.checkArgument(Objects.equals(uniformPath, uploadItem.getRemoteResource().getUniformPath()),
					"UniformPath of FindingDto and RemoteResource need to match.");
			// Stays null when the finding has no birth commit or that commit has no branch name.
			String baseBranch = null;
			IdeCommit birthCommit = findingDto.birthCommit;
			if (birthCommit != null) {
				baseBranch = birthCommit.getBranchName().orElse(null);
			}

			String expectedPrecommitBranchName = baseBranch;
			// A branch that is already a pre-commit branch is used as it is. Any other branch is
			// turned into its pre-commit name, which is derived from the authentication info.
			if (!PreCommitUtils.isPreCommitBranch(baseBranch)) {
				expectedPrecommitBranchName = PreCommitUtils.getPreCommit3BranchName(info, baseBranch);
			}

			// Only the branch of the remote reference changes; its path stays as uploaded.
			RemoteResourceReference resourceOnPreCommitBranch = uploadItem.getRemoteResource()
					.withNewBranch(expectedPrecommitBranchName);
			// extractFinding may return an empty result, and such findings are skipped.
			IdeFindingUtils.extractFinding(findingDto, baseBranch,
							uploadItem.getLocalResource(), resourceOnPreCommitBranch)
					.ifPresent(result::add);
		}

		return result;
	}

	/**
	 * Builds a {@link IdePreCommitUploadData} out of the given {@link PreCommitUploadItem}s.
	 */
	protected abstract IdePreCommitUploadData buildPreCommitUploadData(List<PreCommitUploadItem> uploadItems);

	/**
	 * Handles a finished response from the server for the given {@link PreCommitUploadItem}s.
	 */
	protected abstract void handleResults(IdePreCommitResult preCommitResult,
										  Collection<PreCommitUploadItem> uploadItems, AuthenticationInfo info);

	/**
	 * The branch comes before the content, so identical content on two branches gives two
	 * different keys. For example, branch "main" and content "x" hash the UTF-8 bytes of "mainx".
	 */
	private HashCode generateContentHashKey(@Nullable String branch, ResourceReference localResource)
			throws UnsupportedTypeException {
		StringBuilder contentKey = new StringBuilder();
		if (branch != null) {
			contentKey.append(branch);
		}
		// A resource whose content is unavailable adds nothing to the key, so only its branch (or
		// nothing at all) is hashed.
		contentKey.append(resourceResolutionService.readContents(localResource).orElse(""));

		return HASHER.hashBytes(contentKey.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Decides, in every exception path, which files may still be marked as failed.
	 */
	private boolean isPending(PreCommitUploadItem uploadItem) {
		return findingStateService.getFindingState(uploadItem.getLocalResource()).isPending();
	}

	/**
	 * Ties one server response, with its polling token, to the upload items that the response
	 * covers.
	 */
	private static class PreCommitResultItems {
		private final IdePreCommitResult preCommitResult;
		private final List<PreCommitUploadItem> uploadItems;

		private PreCommitResultItems(IdePreCommitResult preCommitResult, List<PreCommitUploadItem> uploadItems) {
			// getServer and getMelnevoProject read the first item, so the list must not be
			// empty. All items share one server, project and branch because they come from the
			// grouping in requestPrecommitForProject.
			Preconditions.checkArgument(!uploadItems.isEmpty());

			this.preCommitResult = preCommitResult;
			this.uploadItems = uploadItems;
		}

		private IdePreCommitResult getPreCommitResult() {
			return preCommitResult;
		}

		private List<PreCommitUploadItem> getUploadItems() {
			return uploadItems;
		}

		/**
		 * The constructor guarantees a non-empty list, so the exception here serves only as a
		 * guard.
		 */
		private URI getServer() {
			return uploadItems.stream()
					.findFirst()
					.orElseThrow(IllegalStateException::new)
					.getServer();
		}

		private String getMelnevoProject() {
			return uploadItems.stream()
					.findFirst()
					.orElseThrow(IllegalStateException::new)
					.getMelnevoProject();
		}
	}
}
