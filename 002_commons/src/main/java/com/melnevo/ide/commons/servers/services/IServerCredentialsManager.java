package com.melnevo.ide.commons.servers.services;

import com.melnevo.ide.commons.plugin.IPluginService;
import com.melnevo.ide.commons.servers.AuthenticationInfo;
import com.melnevo.ide.commons.servers.NamedServerDetails;

import java.net.URI;
import java.util.Optional;

/** Provides the credentials known for Melnevo servers. */
public interface IServerCredentialsManager extends IPluginService {

	/** Returns the details of the server at the given URL, or empty if no credentials are known for it. */
	Optional<NamedServerDetails> getServer(URI serverUrl);

	/** Returns the credentials for the server at the given URL, or empty if none are known. */
	Optional<AuthenticationInfo> getAuthenticationInfo(URI serverUrl);
}
