/*
 * Reports a connection error for a server address together with the server state that describes
 * it. isSubsumedBy matches reports with the same address and state, accept dispatches to
 * reportConnectionError, and getMessage builds the displayed text from both fields.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.lang.IdeToStringHelpers;
import com.melnevo.ide.commons.notification.INotification;
import com.melnevo.ide.commons.servers.EMelnevoServerState;

import java.net.URI;
import java.util.Objects;

/** Notification to specify an error state for a server configuration */
public final class ConnectionErrorNotification implements INotification<ConnectionErrorNotification> {

	private final URI serverUrl;
	private final EMelnevoServerState serverState;

	public ConnectionErrorNotification(URI serverUrl, EMelnevoServerState serverState) {
		this.serverUrl = Objects.requireNonNull(serverUrl);
		this.serverState = serverState;
	}

	@Override
	public boolean isSubsumedBy(ConnectionErrorNotification that) {
		// The state is compared by reference with ==, so a different state for the same server is
		// a separate report.
		return Objects.equals(serverUrl, that.serverUrl) && serverState == that.serverState;
	}

	@Override
	public void accept(INotificationVisitor visitor) {
		visitor.reportConnectionError(this);
	}

	public String getMessage() {
		// Yields text of the form "<uri>: <state description>", which is the URI's string form, a
		// colon and the state's description.
		return String.format("%s: %s", serverUrl, serverState.getDescription());
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
