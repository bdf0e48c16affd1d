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

/**
 * Static factories for the CLI services; every call builds a new instance and nothing is cached or
 * shared.
 */
public class MelnevoCliServices {

	public static INotificationService createNotificationService(
			CommandLine commandLine, OutputFormatOptions outputFormatOptions) {
		// Only the VS Code output format gets JSON notifications; every other format gets the
		// plain notification service.
		if (outputFormatOptions.outputFormat == OutputFormatOptions.OutputFormat.INTERNAL_VSCODE) {
			return new MelnevoCliJsonNotificationService(commandLine);
		}
		return new MelnevoCliNotificationService(commandLine);
	}

	public static ITaskExecutor createTaskExecutor() {
		return new MelnevoCliTaskExecutor();
	}

	public static IWebBrowserService createWebBrowserService() {
		return new GenericWebBrowserService();
	}

	public static IResourceResolutionService createResourceResolutionService(PreCommitOptions preCommitOptions) {
		// An absent encoding option becomes null, which makes the service autodetect the charset
		// of each file.
		return new MelnevoCliResourceResolutionService(preCommitOptions.getFileEncoding().orElse(null));
	}

	public static ICheckoutFactory createCheckoutFactory() {
		// Only generic Git and SVN checkouts are recognized.
		return new CheckoutFactoryImpl(GenericSupportedCheckouts.GENERIC_GIT, GenericSupportedCheckouts.GENERIC_SVN);
	}

	public static IServerCredentialsManager createServerCredentialsManager(ServersOptionsMixin serversOptions) {
		InMemoryMelnevoServerManager inMemoryServers = new InMemoryMelnevoServerManager();
		// Every server given on the command line is registered with its own credentials under its
		// URL.
		for (CredentialsUrl server : serversOptions.getServers()) {
			inMemoryServers.storeCredentials(server.getUrl(), CredentialsUrlUtils.toAuthenticationInfo(server));
		}
		// The fallback applies only when both a user and an access key are given; either one alone
		// is ignored and only the per-server credentials are used.
		if (serversOptions.getUser().isPresent() && serversOptions.getAccessKey().isPresent()) {
			String fallbackUsername = serversOptions.getUser().get();
			String fallbackAccessKey = serversOptions.getAccessKey().get();
			return new FallbackServerCredentialsManager(inMemoryServers, fallbackUsername, fallbackAccessKey);
		} else {
			return inMemoryServers;
		}
	}

	public static IServerStateBroadcastService createServerStateBroadcastService() {
		return new ServerStateBroadcastService();
	}

	public static IMelnevoConnectorService createMelnevoConnectorService(
			IServerStateBroadcastService serverStateBroadcastService, INotificationService notificationService) {
		// The executable version string is both parsed as the Melnevo version and sent in the
		// user agent.
		return new MelnevoConnectorService(MelnevoVersion.fromString(RootCommand.EXECUTABLE_VERSION),
				serverStateBroadcastService, notificationService,
				MelnevoConnectorService.buildUserAgent("com.melnevo.ide.cli",
						RootCommand.EXECUTABLE_VERSION, null),
				MelnevoConnectorService.buildJavaUserAgent());
	}

	public static IResourceMappingService createResourceMappingService(MappingOptionsMixin mappingOptionsMixin) {
		return new MelnevoTomlResourceMappingService(mappingOptionsMixin.getBranchOverride());
	}

	public static IFindingFetchStateService createFindingFetchStateService() {
		return new FindingFetchStateService();
	}

	public static IFetchFindingsTaskCache createFetchFindingsTaskCache() {
		return new FetchFindingsTaskCache();
	}
}
