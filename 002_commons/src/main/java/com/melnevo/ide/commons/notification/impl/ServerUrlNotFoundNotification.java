/*
 * Reports a server address that is not among the configured server instances. It goes to
 * reportServerUrlNotFound, and a report is subsumed by another for an equal URI.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.lang.IdeToStringHelpers;
import com.melnevo.ide.commons.notification.INotification;

import java.net.URI;
import java.util.Objects;

/**
 * Notification that the given serverUrl could not be found besides the Melnevo Instances configured for the project.
 */
public final class ServerUrlNotFoundNotification implements INotification<ServerUrlNotFoundNotification> {

	private final URI serverUrl;

	public ServerUrlNotFoundNotification(URI serverUrl) {
		this.serverUrl = Objects.requireNonNull(serverUrl);
	}

	@Override
	public boolean isSubsumedBy(ServerUrlNotFoundNotification that) {
		// URI.equals compares scheme and host without regard to case, so addresses that differ
		// only in the case of those parts count as the same.
		return Objects.equals(that.getServerUrl(), serverUrl);
	}

	@Override
	public void accept(INotificationVisitor visitor) {
		visitor.reportServerUrlNotFound(this);
	}

	public URI getServerUrl() {
		return serverUrl;
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
