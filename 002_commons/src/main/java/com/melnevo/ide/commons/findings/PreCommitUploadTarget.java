/*
 * Identifies one pre-commit target by server URL, project id and branch. The three final fields
 * are set once in the constructor, and equals and hashCode both use all of them, so two targets
 * are equal only when server, project and branch all match, which lets instances act as map keys
 * or set members.
 */
package com.melnevo.ide.commons.findings;

import com.melnevo.ide.commons.lang.IdeToStringHelpers;

import java.net.URI;
import java.util.Objects;

/**
 * A combination of server, project and branch used to uniquely identify a target for pre-commit operations.
 */
public final class PreCommitUploadTarget {
	private final URI serverUrl;
	private final String projectId;
	private final String branch;

	/**
	 * Arguments are stored without null checks; equals and hashCode use Objects.equals and
	 * Objects.hash, which accept null fields.
	 */
	public PreCommitUploadTarget(URI serverUrl, String projectId, String branch) {
		this.serverUrl = serverUrl;
		this.projectId = projectId;
		this.branch = branch;
	}

	public URI getServerUrl() {
		return serverUrl;
	}

	public String getProjectId() {
		return projectId;
	}

	public String getBranch() {
		return branch;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		if (getClass() != other.getClass()) {
			return false;
		}

		PreCommitUploadTarget that = (PreCommitUploadTarget) other;
		return Objects.equals(serverUrl, that.serverUrl) && Objects.equals(projectId, that.projectId) &&
				Objects.equals(branch, that.branch);
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, so equal targets always get equal
		// hash codes.
		return Objects.hash(serverUrl, projectId, branch);
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
