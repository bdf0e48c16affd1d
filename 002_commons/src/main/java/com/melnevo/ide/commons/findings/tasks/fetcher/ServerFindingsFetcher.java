/*
 * For each requested resource, finds the checked-out branch and maps the resource to a server,
 * project, path and branch. It then asks the connector service for the findings at the head of
 * that branch and hands them to the finding state service. Every resource is marked pending up
 * front, then fetched one at a time, with a cancellation check before each. For a folder, each
 * returned finding is tied back to the local file at the same path relative to the folder. Each
 * failure is reported twice: as a notification carrying the fetch cause, and as a failed state
 * carrying an error kind.
 */
package com.melnevo.ide.commons.findings.tasks.fetcher;

import com.melnevo.ide.commons.client.exceptions.BranchNotFoundException;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.exceptions.ProjectNotFoundException;
import com.melnevo.ide.commons.client.services.IMelnevoConnectorService;
import com.melnevo.ide.commons.findings.EFindingFetchError;
import com.melnevo.ide.commons.findings.IdeFinding;
import com.melnevo.ide.commons.findings.IdeFindingUtils;
import com.melnevo.ide.commons.findings.IdeFindingsWithCount;
import com.melnevo.ide.commons.findings.IdeTrackedFinding;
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
import com.melnevo.ide.commons.plugin.services.TaskBase;
import com.melnevo.ide.commons.servers.NamedServerDetails;
import com.melnevo.ide.commons.servers.services.IServerCredentialsManager;
import com.melnevo.ide.commons.vcs.CheckoutUtils;
import com.melnevo.ide.commons.vcs.services.ICheckoutFactory;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Fetches the findings of files and folders as they are on the head of their branch on the Melnevo server.
 */
public class ServerFindingsFetcher extends FindingsFetcherBase {

	private static final Logger LOGGER = LogManager.getLogger(ServerFindingsFetcher.class);

	/**
	 * Sent to the server and also used in startsWith when matching finding paths against the
	 * folder prefix, so both sides treat case the same way.
	 */
	private final boolean caseInsensitivePath;
	private final INotificationService notificationService;
	private final ICheckoutFactory checkoutFactory;
	private final IServerCredentialsManager credentialsManager;
	private final IMelnevoConnectorService connectorService;
	private final IResourceMappingService resourceMappingService;

	/**
	 * @param caseInsensitivePath Whether the server should match the paths of the resources ignoring case.
	 */
	public ServerFindingsFetcher(IServiceRegistry serviceRegistry, Collection<ResourceReference> fetchResources,
			ENotificationCause causeForFetchingFindings, TaskBase ownerTask, boolean caseInsensitivePath) {
		super(serviceRegistry, fetchResources, causeForFetchingFindings, ownerTask);
		this.caseInsensitivePath = caseInsensitivePath;
		notificationService = serviceRegistry.getService(INotificationService.class);
		checkoutFactory = serviceRegistry.getService(ICheckoutFactory.class);
		credentialsManager = serviceRegistry.getService(IServerCredentialsManager.class);
		connectorService = serviceRegistry.getService(IMelnevoConnectorService.class);
		resourceMappingService = serviceRegistry.getService(IResourceMappingService.class);
	}

	@Override
	public void doFetchFindings(Set<ResourceReference> fetchResources) throws InterruptedException {
		LOGGER.traceEntry(null, fetchResources);
		// Marks every resource at once, so getFindingState reports PENDING for all of them before
		// any request; if the task is canceled mid-loop, resources not yet reached keep that
		// state.
		fetchResources.forEach(findingStateService::setFindingsFetchPending);
		for (ResourceReference resource : fetchResources) {
			// On cancellation this throws InterruptedException, ending the loop;
			// FindingsFetcherBase catches it and restores the thread's interrupt flag.
			checkIfTaskCanceled();
			fetchFindings(resource);
		}
		LOGGER.traceExit();
	}

	/**
	 * Maps the resource, fetches its findings (those of all files below it for a folder) and reports them. Problems
	 * are reported as notifications and mark the resource as failed.
	 */
	private void fetchFindings(ResourceReference resource) {
		// When no checked-out branch is found, null is passed on to the mapping.
		String branch = CheckoutUtils.getCheckedOutBranch(checkoutFactory, resource).orElse(null);
		ResourceMappingResult mappingResult = resourceMappingService.map(new VcsResourceReference(resource, branch));
		// Both this case and the unknown-server case below use the MAPPING error kind, since
		// neither sends a request to the server.
		if (!mappingResult.isSuccessful()) {
			notificationService.reportNotification(causeForFetchingFindings,
					Notifications.mappingProblem(resource, mappingResult.getMappingFailure()));
			findingStateService.setFindingsFetchFailure(resource, EFindingFetchError.MAPPING, "Mapping problem.");
			return;
		}

		RemoteResourceReference remoteResource = mappingResult.getRemoteResource();
		URI serverUrl = remoteResource.getServerUrl();
		String projectId = remoteResource.getMelnevoProject();
		// Null when the mapping names no branch; IdeCommit.head then receives null as well.
		String remoteBranch = remoteResource.getBranch().orElse(null);
		// The mapping may point at a server URL the credentials manager has no entry for; such a
		// resource fails without any request.
		NamedServerDetails server = credentialsManager.getServer(serverUrl).orElse(null);
		if (server == null) {
			notificationService.reportNotification(causeForFetchingFindings,
					Notifications.serverUrlNotFound(serverUrl));
			findingStateService.setFindingsFetchFailure(resource, EFindingFetchError.MAPPING,
					String.format("Melnevo server %s unknown.", serverUrl));
			return;
		}

		try {
			IdeFindingsWithCount result = connectorService.getFindings(server, projectId,
					remoteResource.getUniformPath(), caseInsensitivePath, IdeCommit.head(remoteBranch),
					remoteResource.isFolder());
			// Findings are resolved before the state is set, so listeners receive the finished
			// IdeFinding list.
			findingStateService.setFindingsFetchSuccessful(resource,
					resolveFindings(result.findings, resource, remoteResource));
		} catch (NetworkExceptionBase e) {
			LOGGER.debug(() -> "Network exception for " + serverUrl, e);
			notificationService.reportNotification(causeForFetchingFindings,
					Notifications.connectionError(serverUrl, e.getServerState()));
			// An unreachable server, a missing project and a missing branch all record the NETWORK
			// kind; only the notification and the message tell them apart.
			findingStateService.setFindingsFetchFailure(resource, EFindingFetchError.NETWORK, e.getMessage());
		} catch (ProjectNotFoundException e) {
			LOGGER.debug(() -> "Project " + projectId + " not found", e);
			notificationService.reportNotification(causeForFetchingFindings,
					Notifications.projectNotFound(serverUrl, projectId));
			findingStateService.setFindingsFetchFailure(resource, EFindingFetchError.NETWORK,
					String.format("Project %s does not exist", projectId));
		} catch (BranchNotFoundException e) {
			LOGGER.debug(() -> "Branch " + remoteBranch + " not found", e);
			notificationService.reportNotification(causeForFetchingFindings,
					Notifications.melnevoBranchNotFound(serverUrl, projectId, remoteBranch));
			findingStateService.setFindingsFetchFailure(resource, EFindingFetchError.NETWORK,
					String.format("Branch %s does not exist", remoteBranch));
		}
	}

	/**
	 * Turns the findings of the server into {@link IdeFinding}s, each lying in the local file it belongs to.
	 */
	private List<IdeFinding> resolveFindings(List<IdeTrackedFinding> findings, ResourceReference resource,
			RemoteResourceReference remoteResource) {
		String remoteBranch = remoteResource.getBranch().orElse(null);
		List<IdeFinding> result = new ArrayList<>();
		for (IdeTrackedFinding finding : findings) {
			// For a single file every finding belongs to the fetched resource itself, so no path
			// is resolved; extractFinding still drops findings without assessment or location.
			if (!remoteResource.isFolder()) {
				IdeFindingUtils.extractFinding(finding, remoteBranch, resource, remoteResource).ifPresent(result::add);
				continue;
			}
			// For a folder, the finding's own uniform path decides its local file; a finding whose
			// path is not below the folder is skipped rather than attached to the wrong file.
			Optional<ResourceReference> localFile = resolveLocalFile(resource, remoteResource, finding.locationUniformPath);
			if (localFile.isEmpty()) {
				LOGGER.debug("Finding {} at {} lies outside of {}.", finding.id, finding.locationUniformPath,
						remoteResource);
				continue;
			}
			// The finding is identified by its own file on the same server, project and branch,
			// not by the folder that was fetched.
			RemoteResourceReference remoteFile = RemoteResourceReference.forFile(remoteResource.getServerUrl(),
					remoteResource.getMelnevoProject(), remoteBranch, finding.locationUniformPath);
			IdeFindingUtils.extractFinding(finding, remoteBranch, localFile.get(), remoteFile).ifPresent(result::add);
		}
		return result;
	}

	/**
	 * Returns the local file below the folder that corresponds to the uniform path below the remote folder, e.g.
	 * {@code src/a/B.java} below the remote folder {@code src} is {@code a/B.java} in the local folder.
	 */
	private Optional<ResourceReference> resolveLocalFile(ResourceReference folder, RemoteResourceReference remoteFolder,
			@Nullable String uniformPath) {
		String folderPath = remoteFolder.getUniformPath().toString();
		// The trailing slash keeps folder src from matching a sibling such as src2/X.java; an
		// empty path is the project root and matches every path.
		String prefix = folderPath.isEmpty() || folderPath.endsWith("/") ? folderPath : folderPath + "/";
		// A finding without a uniform path cannot be placed and is skipped.
		if (uniformPath == null || !startsWith(uniformPath, prefix)) {
			return Optional.empty();
		}
		// With prefix src/ (4 characters), src/a/B.java leaves a/B.java, which is resolved against
		// the local folder's path.
		String relativePath = uniformPath.substring(prefix.length());
		return Optional.of(ResourceReference.forFile(folder.toPath().resolve(relativePath).toUri()));
	}

	private boolean startsWith(String path, String prefix) {
		// Compares only the first prefix.length() characters, ignoring case when
		// caseInsensitivePath is set; a path shorter than the prefix gives false.
		return path.regionMatches(caseInsensitivePath, 0, prefix, 0, prefix.length());
	}
}
