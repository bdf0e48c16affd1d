package com.melnevo.ide.commons.servers.services.impl;

import com.google.common.base.CharMatcher;
import com.melnevo.ide.commons.servers.AuthenticationInfo;
import com.melnevo.ide.commons.servers.NamedServerDetails;
import com.melnevo.ide.commons.servers.services.IMelnevoServerManager;
import com.melnevo.ide.commons.servers.services.IServerCredentialsManager;

import java.net.URI;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Keeps the credentials of servers in memory. A server is named by its URL. URLs that differ only in trailing slashes
 * denote the same server.
 */
public class InMemoryMelnevoServerManager implements IServerCredentialsManager, IMelnevoServerManager {

	private final Map<String, AuthenticationInfo> credentials = new ConcurrentHashMap<>();

	/** Stores the credentials for the server at the given URL, replacing earlier ones. */
	public void storeCredentials(URI serverUrl, AuthenticationInfo authenticationInfo) {
		credentials.put(key(serverUrl.toString()), authenticationInfo);
	}

	@Override
	public Optional<NamedServerDetails> getServer(URI serverUrl) {
		return getAuthenticationInfo(serverUrl).map(info -> info.asNamedServerDetails(serverUrl));
	}

	@Override
	public Optional<AuthenticationInfo> getAuthenticationInfo(URI serverUrl) {
		return Optional.ofNullable(credentials.get(key(serverUrl.toString())));
	}

	@Override
	public @Nullable NamedServerDetails getNamedServerDetails(String serverName) {
		// The name is only parsed as a URL once it is known, so other names give null.
		AuthenticationInfo info = credentials.get(key(serverName));
		if (info == null) {
			return null;
		}
		return info.asNamedServerDetails(URI.create(serverName));
	}

	private static String key(String serverUrl) {
		return CharMatcher.is('/').trimTrailingFrom(serverUrl);
	}
}
