package com.melnevo.ide.cli.plugin.services;

import com.melnevo.ide.cli.commands.RootCommand;
import com.melnevo.ide.cli.findings.commands.PreCommitOptions;
import com.melnevo.ide.cli.findings.options.OutputFormatOptions;
import com.melnevo.ide.cli.mappings.options.MappingOptionsMixin;
import com.melnevo.ide.cli.notification.services.MelnevoCliJsonNotificationService;
import com.melnevo.ide.cli.notification.services.MelnevoCliNotificationService;
import com.melnevo.ide.cli.servers.options.ServersOptionsMixin;
import com.melnevo.ide.cli.servers.services.FallbackServerCredentialsManager;
import com.melnevo.ide.commons.client.services.IMelnevoConnectorService;
import com.melnevo.ide.commons.client.services.impl.MelnevoConnectorService;
import com.melnevo.ide.commons.findings.services.IFetchFindingsTaskCache;
import com.melnevo.ide.commons.findings.services.IFindingFetchStateService;
import com.melnevo.ide.commons.findings.services.impl.FetchFindingsTaskCache;
import com.melnevo.ide.commons.findings.services.impl.FindingFetchStateService;
import com.melnevo.ide.commons.mappings.services.IResourceMappingService;
import com.melnevo.ide.commons.mappings.services.impl.MelnevoTomlResourceMappingService;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.plugin.services.IResourceResolutionService;
import com.melnevo.ide.commons.plugin.services.ITaskExecutor;
import com.melnevo.ide.commons.plugin.services.IWebBrowserService;
import com.melnevo.ide.commons.plugin.services.impl.GenericWebBrowserService;
import com.melnevo.ide.commons.servers.CredentialsUrl;
import com.melnevo.ide.commons.servers.services.IServerCredentialsManager;
import com.melnevo.ide.commons.servers.services.IServerStateBroadcastService;
import com.melnevo.ide.commons.servers.services.impl.InMemoryMelnevoServerManager;
import com.melnevo.ide.commons.servers.services.impl.ServerStateBroadcastService;
import com.melnevo.ide.commons.util.CredentialsUrlUtils;
import com.melnevo.ide.commons.util.MelnevoVersion;
import com.melnevo.ide.commons.vcs.services.GenericSupportedCheckouts;
import com.melnevo.ide.commons.vcs.services.ICheckoutFactory;
import com.melnevo.ide.commons.vcs.services.impl.CheckoutFactoryImpl;

import picocli.CommandLine;

/** Utility class that provides all the services needed by the Melnevo CLI. */
public class MelnevoCliServices {

	/** Returns a notification service. */
	public static INotificationService createNotificationService(CommandLine commandLine,
			OutputFormatOptions outputFormatOptions) {
		// Only the internal VS Code output format gets JSON notifications; every other format uses
		// the plain notification service.
		if (outputFormatOptions.outputFormat == OutputFormatOptions.OutputFormat.INTERNAL_VSCODE) {
			return new MelnevoCliJsonNotificationService(commandLine);
		}
		return new MelnevoCliNotificationService(commandLine);
	}

	/** Returns a TaskExecutor. */
	public static ITaskExecutor createTaskExecutor() {
		return new MelnevoCliTaskExecutor();
	}

	/** Returns a {@link IWebBrowserService} implementation. */
	public static IWebBrowserService createWebBrowserService() {
		return new GenericWebBrowserService();
	}

	/** Returns a instance of {@link IResourceResolutionService} for use with all CLI commands. */
	public static IResourceResolutionService createResourceResolutionService(PreCommitOptions preCommitOptions) {
		// An absent encoding option becomes null, which makes the service detect each file's
		// charset from its content.
		return new MelnevoCliResourceResolutionService(preCommitOptions.getFileEncoding().orElse(null));
	}

	/** Returns a instance of {@link ICheckoutFactory} for use with all CLI commands. */
	public static ICheckoutFactory createCheckoutFactory() {
		// Only Git and SVN checkouts are recognised; other version control systems get no
		// checkout.
		return new CheckoutFactoryImpl(GenericSupportedCheckouts.GENERIC_GIT,
				GenericSupportedCheckouts.GENERIC_SVN);
	}

	/**
	 * Returns a instance of {@link IServerCredentialsManager} for use with all CLI commands. This instance uses the
	 * username and access key provided by the CLI options if no credentials are stored for the server fetched.
	 */
	public static IServerCredentialsManager createServerCredentialsManager(ServersOptionsMixin serversOptions) {
		InMemoryMelnevoServerManager manager = new InMemoryMelnevoServerManager();
		// Every server given on the command line is stored with its own credentials, so these
		// exist before any fallback wrapper is added.
		for (CredentialsUrl server : serversOptions.getServers()) {
			manager.storeCredentials(server.getUrl(), CredentialsUrlUtils.toAuthenticationInfo(server));
		}

		// The fallback wrapper is added only when both user and access key are present; either one
		// alone is ignored and the plain in-memory manager is returned.
		if (serversOptions.getUser().isPresent() && serversOptions.getAccessKey().isPresent()) {
			String username = serversOptions.getUser().get();
			String accessKey = serversOptions.getAccessKey().get();
			return new FallbackServerCredentialsManager(manager, username, accessKey);
		} else {
			return manager;
		}
	}

	/** Returns an instance of {@link IServerStateBroadcastService} for use with all CLI commands. */
	public static IServerStateBroadcastService createServerStateBroadcastService() {
		return new ServerStateBroadcastService();
	}

	/** Returns an instance of {@link IMelnevoConnectorService} for use with all CLI commands. */
	public static IMelnevoConnectorService createMelnevoConnectorService(
			IServerStateBroadcastService serverStateBroadcastService,
			INotificationService notificationService) {
		// The CLI executable version is used both as the client version and inside the user agent,
		// so the two always match.
		return new MelnevoConnectorService(MelnevoVersion.fromString(RootCommand.EXECUTABLE_VERSION),
				serverStateBroadcastService, notificationService,MelnevoConnectorService
				.buildUserAgent(RootCommand.EXECUTABLE_ID, RootCommand.EXECUTABLE_VERSION, null),
				MelnevoConnectorService.buildJavaUserAgent());
	}

	/** Returns an instance of {@link IResourceMappingService} for use with all CLI commands. */
	public static IResourceMappingService createResourceMappingService(MappingOptionsMixin mappingOptions) {
		// The branch override from the mapping options is handed to the TOML-based mapping
		// service.
		return new MelnevoTomlResourceMappingService(mappingOptions.getBranchOverride());
	}

	/** Returns an instance of {@link FindingFetchStateService} for use with all CLI commands. */
	public static IFindingFetchStateService createFindingFetchStateService() {
		// Each call returns a new instance, so callers that need shared state must reuse the same
		// one.
		return new FindingFetchStateService();
	}

	/** Returns an instance of {@link FetchFindingsTaskCache} for use with all CLI commands. */
	public static IFetchFindingsTaskCache createFetchFindingsTaskCache() {
		// Each call returns a new cache, so callers that need shared cached tasks must reuse the
		// same instance.
		return new FetchFindingsTaskCache();
	}
}
