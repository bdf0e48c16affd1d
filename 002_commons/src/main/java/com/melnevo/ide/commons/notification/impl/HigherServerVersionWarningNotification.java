/*
 * Warns that a server runs a version newer than the newest one the client supports. It holds the
 * server address, the server's version and the plugin's version for display, and it reaches
 * handlers through reportHigherServerVersionWarning.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.INotification;
import com.melnevo.ide.commons.util.MelnevoVersion;

import java.net.URI;
import java.util.Objects;

/**
 * Notification that the server version is higher than the newest supported server version.
 */
public class HigherServerVersionWarningNotification implements INotification<HigherServerVersionWarningNotification> {

	private final URI serverUrl;
	private final MelnevoVersion serverVersion;
	private final MelnevoVersion pluginVersion;

	public HigherServerVersionWarningNotification(URI serverUrl, MelnevoVersion serverVersion,
			MelnevoVersion pluginVersion) {
		this.serverUrl = Objects.requireNonNull(serverUrl);
		this.serverVersion = Objects.requireNonNull(serverVersion);
		this.pluginVersion = Objects.requireNonNull(pluginVersion);
	}

	@Override
	public boolean isSubsumedBy(HigherServerVersionWarningNotification that) {
		// Only the server address is compared, so a warning is subsumed by any other warning for
		// the same server even if the reported versions differ.
		return Objects.equals(serverUrl, that.serverUrl);
	}

	@Override
	public void accept(INotificationVisitor visitor) {
		visitor.reportHigherServerVersionWarning(this);
	}

	public URI getServerUrl() {
		return serverUrl;
	}

	public MelnevoVersion getServerVersion() {
		return serverVersion;
	}

	public MelnevoVersion getPluginVersion() {
		return pluginVersion;
	}
}
