package com.melnevo.ide.commons.precommit;

import com.google.common.base.Strings;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.servers.AuthenticationInfo;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Utility methods for pre-commit branches. Each user has a pre-commit branch per base branch, named
 * {@code __precommit__<user>__<base branch>}.
 */
public class PreCommitUtils {

	private static final String PRE_COMMIT_BRANCH_PREFIX = "__precommit__";
	private static final String SEPARATOR = "__";

	/** Whether the given branch is a pre-commit branch. A null branch is none. */
	public static boolean isPreCommitBranch(@Nullable String branch) {
		return branch != null && branch.startsWith(PRE_COMMIT_BRANCH_PREFIX);
	}

	/** Returns the pre-commit branch of the user for the given base branch. A null base branch counts as empty. */
	public static String getPreCommit3BranchName(AuthenticationInfo info, @Nullable String baseBranch) {
		return PRE_COMMIT_BRANCH_PREFIX + info.getUsername() + SEPARATOR + Strings.nullToEmpty(baseBranch);
	}

	/** Returns the remote resource on the user's pre-commit branch for the branch of the resource. */
	public static RemoteResourceReference onPrecommitBranch(RemoteResourceReference remoteResource,
			AuthenticationInfo info) {
		return remoteResource.withNewBranch(getPreCommit3BranchName(info, remoteResource.getBranch().orElse(null)));
	}
}
