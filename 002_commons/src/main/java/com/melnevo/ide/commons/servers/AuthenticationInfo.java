package com.melnevo.ide.commons.servers;

import com.google.common.base.MoreObjects;

import java.net.URI;

/** The credentials used to authenticate with a Melnevo server. */
public final class AuthenticationInfo {

	private final String username;
	private final String accessKey;
	private final boolean trustAllCertificates;

	public AuthenticationInfo(String username, String accessKey, boolean trustAllCertificates) {
		this.username = username;
		this.accessKey = accessKey;
		this.trustAllCertificates = trustAllCertificates;
	}

	public String getUsername() {
		return username;
	}

	public String getAccessKey() {
		return accessKey;
	}

	/** Whether all SSL certificates of the server should be trusted, also self-signed ones. */
	public boolean isTrustAllCertificates() {
		return trustAllCertificates;
	}

	/** Returns the server details for the server at the given URL, named by that URL. */
	public NamedServerDetails asNamedServerDetails(URI serverUrl) {
		return new NamedServerDetails(serverUrl.toString(), serverUrl.toString(), username, accessKey,
				trustAllCertificates);
	}

	@Override
	public String toString() {
		// The access key is a secret and is left out, so it does not show up in logs.
		return MoreObjects.toStringHelper(this).add("username", username)
				.add("trustAllCertificates", trustAllCertificates).toString();
	}
}
