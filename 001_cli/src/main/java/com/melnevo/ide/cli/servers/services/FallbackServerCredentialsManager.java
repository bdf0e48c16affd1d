package com.melnevo.ide.cli.servers.services;

import com.melnevo.ide.commons.servers.AuthenticationInfo;
import com.melnevo.ide.commons.servers.NamedServerDetails;
import com.melnevo.ide.commons.servers.services.IServerCredentialsManager;
import com.melnevo.ide.commons.servers.services.impl.InMemoryMelnevoServerManager;

import java.net.URI;
import java.util.Optional;

/**
 * Credentials manager that answers with a fallback user and access key for any server the wrapped manager holds no
 * credentials for.
 */
public class FallbackServerCredentialsManager implements IServerCredentialsManager {

	private final InMemoryMelnevoServerManager servers;

	/** The credentials used for servers without credentials of their own. */
	private final AuthenticationInfo fallbackAuthenticationInfo;

	/**
	 * Constructor.
	 */
	public FallbackServerCredentialsManager(InMemoryMelnevoServerManager servers, String fallbackUsername,
			String fallbackAccessKey) {
		this.servers = servers;
		this.fallbackAuthenticationInfo = new AuthenticationInfo(fallbackUsername, fallbackAccessKey, false);
	}

	@Override
	public Optional<NamedServerDetails> getServer(URI serverUrl) {
		return getAuthenticationInfo(serverUrl).map(info -> info.asNamedServerDetails(serverUrl));
	}

	@Override
	public Optional<AuthenticationInfo> getAuthenticationInfo(URI serverUrl) {
		// A server given without user and access key (e.g. --server http://localhost:8080/) holds no credentials.
		Optional<AuthenticationInfo> authenticationInfo = servers.getAuthenticationInfo(serverUrl)
				.filter(info -> info.getUsername() != null && info.getAccessKey() != null);
		if (authenticationInfo.isPresent()) {
			return authenticationInfo;
		}
		return Optional.of(fallbackAuthenticationInfo);
	}
}
