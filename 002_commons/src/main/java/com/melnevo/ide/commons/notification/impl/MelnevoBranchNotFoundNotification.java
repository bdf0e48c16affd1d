/*
 * Reports that a branch is not available for a project on a given server, holding the server
 * address, the project id and the branch name. A report is subsumed only when all three values are
 * equal, and accept sends it to reportMelnevoBranchNotFound.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.lang.IdeToStringHelpers;
import com.melnevo.ide.commons.notification.INotification;

import java.net.URI;
import java.util.Objects;

/** Notification to specify which branch is not available at a given Melnevo instance */
public final class MelnevoBranchNotFoundNotification implements INotification<MelnevoBranchNotFoundNotification> {

	private final URI serverUrl;
	private final String projectId;
	private final String branch;

	public MelnevoBranchNotFoundNotification(URI serverUrl, String projectId, String branch) {
		this.serverUrl = Objects.requireNonNull(serverUrl);
		this.projectId = Objects.requireNonNull(projectId);
		// The branch is stored without a null check, unlike the address and project id.
		// isSubsumedBy compares it with Objects.equals, so two reports with a null branch for the
		// same server and project match.
		this.branch = branch;
	}

	@Override
	public boolean isSubsumedBy(MelnevoBranchNotFoundNotification that) {
		return Objects.equals(serverUrl, that.getServerUrl()) && Objects.equals(projectId, that.getProjectId()) &&
				Objects.equals(branch, that.getBranch());
	}

	@Override
	public void accept(INotificationVisitor visitor) {
		visitor.reportMelnevoBranchNotFound(this);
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
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
