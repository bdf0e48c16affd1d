package com.melnevo.ide.commons.servers;

import com.google.common.base.MoreObjects;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A server URL whose user info carries the user name and access key, e.g. {@code http://alice:key@localhost:8080/}.
 */
public final class CredentialsUrl {

	private final URI url;
	private final @Nullable String username;
	private final @Nullable String accessKey;

	/**
	 * Parses the given URL. The user info is optional; without a colon it holds only the user name.
	 *
	 * @throws IllegalArgumentException if the string is no valid absolute URL.
	 */
	public CredentialsUrl(String urlWithCredentials) {
		URI uri = URI.create(urlWithCredentials);
		if (!uri.isAbsolute() || uri.getHost() == null) {
			throw new IllegalArgumentException("Not a valid server URL: " + urlWithCredentials);
		}
		String userInfo = uri.getUserInfo();
		if (userInfo == null) {
			username = null;
			accessKey = null;
		} else {
			int colon = userInfo.indexOf(':');
			username = colon < 0 ? userInfo : userInfo.substring(0, colon);
			accessKey = colon < 0 ? null : userInfo.substring(colon + 1);
		}
		try {
			url = new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), uri.getPath(), uri.getQuery(),
					uri.getFragment());
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("Not a valid server URL: " + urlWithCredentials, e);
		}
	}

	/** The server URL without the user info. */
	public URI getUrl() {
		return url;
	}

	public Optional<String> getUsername() {
		return Optional.ofNullable(username);
	}

	public Optional<String> getAccessKey() {
		return Optional.ofNullable(accessKey);
	}

	@Override
	public String toString() {
		// The access key is a secret and is left out.
		return MoreObjects.toStringHelper(this).add("url", url).add("username", username).toString();
	}
}
