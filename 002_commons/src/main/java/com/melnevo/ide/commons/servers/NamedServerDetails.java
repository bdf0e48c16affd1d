package com.melnevo.ide.commons.servers;

import com.google.common.base.MoreObjects;

/** A named Melnevo server with the credentials to access it. */
public final class NamedServerDetails {

	private final String name;
	private final String url;
	private final String username;
	private final String password;
	private final boolean trustAllCertificates;

	public NamedServerDetails(String name, String url, String username, String password,
			boolean trustAllCertificates) {
		this.name = name;
		this.url = url;
		this.username = username;
		this.password = password;
		this.trustAllCertificates = trustAllCertificates;
	}

	public String getUrl() {
		return url;
	}

	public String getUsername() {
		return username;
	}

	/** The password or access key of the user. */
	public String getPassword() {
		return password;
	}

	public boolean isTrustAllCertificates() {
		return trustAllCertificates;
	}

	@Override
	public String toString() {
		// The password is a secret and is left out, so it does not show up in logs.
		return MoreObjects.toStringHelper(this).add("name", name).add("url", url).add("username", username)
				.add("trustAllCertificates", trustAllCertificates).toString();
	}
}
