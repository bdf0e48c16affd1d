/*
 * Reports that a project id is not available on a given server. The pair of server address and
 * project id identifies the report for isSubsumedBy, and accept passes it to
 * reportProjectNotFound.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.lang.IdeToStringHelpers;
import com.melnevo.ide.commons.notification.INotification;

import java.net.URI;
import java.util.Objects;

/** Notification to specify which project is not available at a given Melnevo instance */
public final class ProjectNotFoundNotification implements INotification<ProjectNotFoundNotification> {

	private final URI serverUrl;
	private final String projectId;

	public ProjectNotFoundNotification(URI serverUrl, String projectId) {
		this.serverUrl = Objects.requireNonNull(serverUrl);
		this.projectId = Objects.requireNonNull(projectId);
	}

	@Override
	public boolean isSubsumedBy(ProjectNotFoundNotification that) {
		// Both parts must match. The same project id on another server, or another project on the
		// same server, gives a separate report.
		return Objects.equals(serverUrl, that.getServerUrl()) && Objects.equals(projectId, that.getProjectId());
	}

	@Override
	public void accept(INotificationVisitor visitor) {
		visitor.reportProjectNotFound(this);
	}

	public URI getServerUrl() {
		return serverUrl;
	}

	public String getProjectId() {
		return projectId;
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
