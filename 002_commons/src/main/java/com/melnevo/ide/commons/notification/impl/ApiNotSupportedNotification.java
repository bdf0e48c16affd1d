/*
 * Carries an error report that a server is older than the lowest version the client supports. It
 * holds the server address, that lowest version and a display message. isSubsumedBy lets a caller
 * recognise a report that matches one it already holds, and accept routes the object to the
 * visitor's reportApiNotSupported handler.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.lang.IdeToStringHelpers;
import com.melnevo.ide.commons.notification.INotification;

import java.net.URI;
import java.util.Objects;

/** Notification to specify an Error for old Melnevo versions which are not supported */
public final class ApiNotSupportedNotification implements INotification<ApiNotSupportedNotification> {

	private final URI serverUrl;
	private final String lowestSupportedServerVersion;
	private final String message;

	public ApiNotSupportedNotification(URI serverUrl, String lowestSupportedServerVersion, String message) {
		this.serverUrl = Objects.requireNonNull(serverUrl);
		this.lowestSupportedServerVersion = Objects.requireNonNull(lowestSupportedServerVersion);
		this.message = Objects.requireNonNull(message);
	}

	@Override
	public boolean isSubsumedBy(ApiNotSupportedNotification that) {
		// A report is subsumed only when all three fields are equal, so the same server reported
		// with a different message counts as a separate report.
		return Objects.equals(serverUrl, that.serverUrl) &&
				Objects.equals(lowestSupportedServerVersion, that.getLowestSupportedServerVersion()) &&
				Objects.equals(message, that.getMessage());
	}

	@Override
	public void accept(INotificationVisitor visitor) {
		visitor.reportApiNotSupported(this);
	}

	public String getLowestSupportedServerVersion() {
		return lowestSupportedServerVersion;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
