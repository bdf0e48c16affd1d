package com.melnevo.ide.cli.servers.options;

import com.melnevo.ide.commons.servers.CredentialsUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import picocli.CommandLine;

/**
 * Provides options for defining Melnevo servers and their credentials.
 */
public class ServersOptionsMixin {

	@CommandLine.Option(
			names = "--server",
			paramLabel = "URL",
			converter = CredentialsUrlConverter.class,
			description = "A Melnevo server with its credentials, e.g. http://user:access-key@localhost:8080/. May be given more than once."
	)
	private List<CredentialsUrl> servers = new ArrayList<>();

	@CommandLine.Option(
			names = "--user",
			paramLabel = "USER",
			description = "The user name for servers given without credentials (requires --access-key)."
	)
	private String user;

	@CommandLine.Option(
			names = "--access-key",
			paramLabel = "ACCESS_KEY",
			description = "The access key for servers given without credentials (requires --user)."
	)
	private String accessKey;

	/**
	 * Returns the servers given with their credentials.
	 */
	public List<CredentialsUrl> getServers() {
		return servers;
	}

	/**
	 * Returns the user name for servers without credentials of their own.
	 */
	public Optional<String> getUser() {
		return Optional.ofNullable(user);
	}

	/**
	 * Returns the access key for servers without credentials of their own.
	 */
	public Optional<String> getAccessKey() {
		return Optional.ofNullable(accessKey);
	}

	/** Converts an option value to a {@link CredentialsUrl}. */
	private static class CredentialsUrlConverter implements CommandLine.ITypeConverter<CredentialsUrl> {

		@Override
		public CredentialsUrl convert(String value) {
			return new CredentialsUrl(value);
		}
	}
}
