/*
 * Sends the current contents of local files to the precommit endpoint and turns the server's
 * answer into per-file finding states. The base class drives the exchange through two hooks:
 * buildPreCommitUploadData makes the request body from the upload items, and handleResults
 * receives the result. Paths analyzed without errors get their resolved findings written to the
 * shared findingsCache when cacheBehaviour allows, then marked as fetched. Paths with errors are
 * marked as API failures, still carrying any findings resolved for them.
 */
package com.melnevo.ide.commons.findings.tasks.fetcher;

import com.google.common.base.Preconditions;
import com.melnevo.ide.commons.findings.EFindingFetchError;
import com.melnevo.ide.commons.findings.IdeFinding;
import com.melnevo.ide.commons.findings.IdePreCommitResult;
import com.melnevo.ide.commons.findings.IdePreCommitUploadData;
import com.melnevo.ide.commons.findings.PreCommitUploadItem;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.ENotificationCause;
import com.melnevo.ide.commons.notification.Notifications;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.services.TaskBase;
import com.melnevo.ide.commons.plugin.services.UnsupportedTypeException;
import com.melnevo.ide.commons.servers.AuthenticationInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.solmerio.lib.commons.uniformpath.UniformPath;

/** Fetch findings for {@link PreCommitUploadItem}s from Melnevo's precommit endpoint. */
public class PreCommitFileFindingsFetcher extends PreCommitFindingsFetcherBase {

	/** Constructor. */
	public PreCommitFileFindingsFetcher(IServiceRegistry serviceRegistry,
			Collection<ResourceReference> fetchResources, ENotificationCause causeForFetchingFindings,
			int pollingIntervalInSec, TaskBase ownerTask, ECacheBehaviour cacheBehaviour) {
		super(serviceRegistry, fetchResources, causeForFetchingFindings, pollingIntervalInSec,
				ownerTask, cacheBehaviour);

		// Only files are accepted; any folder makes the constructor fail with
		// IllegalArgumentException after the base constructor has already run.
		Preconditions.checkArgument(fetchResources.stream().allMatch(ResourceReference::isFile),
				"The PreCommitFileFindingsFetcher does not support folders as ResourceReference.");
	}

	/** Builds the body for the precommit endpoint containing the required file contents. */
	@Override
	protected IdePreCommitUploadData buildPreCommitUploadData(List<PreCommitUploadItem> uploadItems) {
		HashMap<UniformPath, String> uniformPathToContentMap = new HashMap<>();
		for (PreCommitUploadItem uploadItem : uploadItems) {
			try {
				// An empty Optional becomes a null content that is still put in the map, whereas
				// an unreadable resource type throws and the file is left out of the body.
				String content = resourceResolutionService.readContents(uploadItem.getLocalResource()).orElse(null);
				uniformPathToContentMap.put(uploadItem.getRemoteResource().getUniformPath(), content);
			} catch (UnsupportedTypeException e) {
				// The failure is reported as a warning under the fetch's cause, and the loop goes
				// on with the remaining items.
				notificationService.reportNotification(causeForFetchingFindings,
						Notifications.unsupportedResourceTypeWarning(uploadItem.getLocalResource()));
				LOGGER.catching(e);
			}
		}
		return new IdePreCommitUploadData(uniformPathToContentMap, Collections.emptyList());
	}

	/** Reports the fetch results for the given {@link IdePreCommitResult}. */
	@Override
	protected void handleResults(IdePreCommitResult preCommitResult, Collection<PreCommitUploadItem> uploadItems,
			AuthenticationInfo info) {
		for (String remotePath : preCommitResult.getAnalyzedPathsWithFindings()) {
			PreCommitUploadItem correspondingUpload = getCorrespondingUploadItem(uploadItems, remotePath);
			// Findings are resolved against the matching upload item so that they refer to its
			// local resource.
			List<IdeFinding> resolvedFindings = resolveFindings(preCommitResult, correspondingUpload, remotePath, info);
			// The cache is written before the state service is told about success.
			if (cacheBehaviour.shouldWrite()) {
				updateCache(correspondingUpload, resolvedFindings);
			}
			findingStateService.setFindingsFetchSuccessful(correspondingUpload.getLocalResource(),
					resolvedFindings);
		}

		for (String remotePath : preCommitResult.getAnalyzedPathsWithErrors()) {
			PreCommitUploadItem correspondingUpload = getCorrespondingUploadItem(uploadItems, remotePath);
			// Findings are resolved for error paths too, so the failure state can still show what
			// the server returned.
			List<IdeFinding> resolvedFindings = resolveFindings(preCommitResult, correspondingUpload, remotePath, info);
			findingStateService.setFindingsFetchFailure(correspondingUpload.getLocalResource(),
					EFindingFetchError.API, preCommitResult.getSquashedErrors(remotePath), resolvedFindings);
		}
	}

	private void updateCache(PreCommitUploadItem uploadItem, List<IdeFinding> findings) {
		// A remote resource without a branch passes null as the base branch.
		String baseBranch = uploadItem.getRemoteResource().getBranch().orElse(null);
		// The content hash ties the cached findings to the exact file version that was uploaded.
		findingsCache.updateFindings(baseBranch, uploadItem.getLocalResource(), uploadItem.getContentHash(), findings);
	}

}
