package com.melnevo.ide.commons.findings.tasks.fetcher;

import com.google.common.base.Preconditions;
import com.melnevo.ide.commons.findings.EFindingFetchError;
import com.melnevo.ide.commons.findings.IdePreCommitResult;
import com.melnevo.ide.commons.findings.IdePreCommitUploadData;
import com.melnevo.ide.commons.findings.PreCommitUploadItem;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.ENotificationCause;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.services.TaskBase;
import com.melnevo.ide.commons.servers.AuthenticationInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.solmerio.lib.commons.uniformpath.UniformPath;

/** Send {@code null} file content as a precommit request in order to delete findings for the given files. */
public class PreCommitFindingsDeleteFetcher extends PreCommitFindingsFetcherBase {

	/** To be used as the content for files that should be deleted. */
	private static final String CONTENT_FOR_DELETION = null;

	/** Constructor. */
	public PreCommitFindingsDeleteFetcher(IServiceRegistry serviceRegistry, Collection<ResourceReference> fetchResources,
			ENotificationCause causeForFetchingFindings, int pollingIntervalInSec, TaskBase ownerTask) {
		// IGNORE keeps this fetcher from writing the findings cache; deleted content must not be
		// cached as a result.
		super(serviceRegistry, fetchResources, causeForFetchingFindings, pollingIntervalInSec,
				ownerTask, ECacheBehaviour.IGNORE);

		Preconditions.checkArgument(fetchResources.stream().allMatch(ResourceReference::isFile),
				"The PreCommitFindingsDeleteFetcher does not support folders as ResourceReference.");
	}

	/** Builds the body for the precommit endpoint containing null as content to delete findings. */
	@Override
	protected IdePreCommitUploadData buildPreCommitUploadData(List<PreCommitUploadItem> uploadItems) {
		HashMap<UniformPath, String> uniformPathToContentMap = new HashMap<>();
		for (PreCommitUploadItem uploadItem : uploadItems) {
			// Every item gets null content. Items that share a uniform path end up as a single map
			// entry.
			uniformPathToContentMap.put(uploadItem.getRemoteResource().getUniformPath(), CONTENT_FOR_DELETION);
		}
		return new IdePreCommitUploadData(uniformPathToContentMap, Collections.emptyList());
	}

	/** Reports the fetch results for the given {@link IdePreCommitResult}. */
	@Override
	protected void handleResults(IdePreCommitResult preCommitResult, Collection<PreCommitUploadItem> uploadItems,
			@SuppressWarnings("unused") AuthenticationInfo info) {
		for (String remotePath : preCommitResult.getAnalyzedPathsWithFindings()) {
			PreCommitUploadItem correspondingUpload = getCorrespondingUploadItem(uploadItems, remotePath);
			// A successful delete leaves the file with an empty findings list.
			findingStateService.setFindingsFetchSuccessful(correspondingUpload.getLocalResource(),
					Collections.emptyList());
		}

		for (String remotePath : preCommitResult.getAnalyzedPathsWithErrors()) {
			PreCommitUploadItem correspondingUpload = getCorrespondingUploadItem(uploadItems, remotePath);
			// Unlike the file fetcher, no findings are attached to a failure here.
			findingStateService.setFindingsFetchFailure(correspondingUpload.getLocalResource(),
					EFindingFetchError.API, preCommitResult.getSquashedErrors(remotePath));
		}

		// Runs after the per-file states are set. A response that contains only errors leaves the
		// caches and states alone.
		if (!preCommitResult.getAnalyzedPathsWithFindings().isEmpty()) {
			// If we deleted something server-side, invalidate all caches locally and set all findings as outdated
			findingsCache.invalidateAll();
			findingStateService.setAllFindingsFetchOutdated();
		}
	}

}
