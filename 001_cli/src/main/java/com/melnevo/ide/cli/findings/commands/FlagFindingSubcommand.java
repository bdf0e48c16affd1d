/*
 * Command-line action that marks one finding on the server as tolerated or as a false positive.
 * Picocli fills the options and calls setPath for --path, and runWithServices then maps the local
 * file and its checked-out branch to a remote project and branch. It looks up the stored server
 * details for the mapped server URL and sends the flag through the connector service. A failed
 * mapping or an unknown server is reported as a notification and ends the command without
 * contacting the server. The finding is not fetched first: only a stub carrying the given ID and
 * the remote reference is sent.
 */
package com.melnevo.ide.cli.findings.commands;

import com.google.common.collect.ImmutableList;
import com.melnevo.ide.cli.commands.SubcommandBase;
import com.melnevo.ide.cli.mappings.options.MappingOptionsMixin;
import com.melnevo.ide.cli.options.OptionUtils;
import com.melnevo.ide.cli.plugin.services.MelnevoCliServices;
import com.melnevo.ide.cli.servers.options.ServersOptionsMixin;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.services.IMelnevoConnectorService;
import com.melnevo.ide.commons.findings.IIdeIdentifiableFinding;
import com.melnevo.ide.commons.mappings.ResourceMappingResult;
import com.melnevo.ide.commons.mappings.services.IResourceMappingService;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.model.VcsResourceReference;
import com.melnevo.ide.commons.notification.ENotificationCause;
import com.melnevo.ide.commons.notification.Notifications;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.plugin.IPluginService;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.servers.NamedServerDetails;
import com.melnevo.ide.commons.servers.services.IServerCredentialsManager;
import com.melnevo.ide.commons.servers.services.IServerStateBroadcastService;
import com.melnevo.ide.commons.vcs.CheckoutUtils;
import com.melnevo.ide.commons.vcs.services.ICheckoutFactory;

import java.net.URI;
import java.nio.file.Path;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.checkerframework.checker.nullness.qual.NonNull;

import picocli.CommandLine;
import picocli.CommandLine.Command;
import picocli.CommandLine.Mixin;
import picocli.CommandLine.Model;
import picocli.CommandLine.Option;
import picocli.CommandLine.Spec;

/**
 * CLI subcommand for flagging findings as false positives or tolerations.
 */
@Command(
		name = "flag-finding",
		description = "Flag a finding as false positive or tolerated finding.",
		hidden = true
)
public class FlagFindingSubcommand extends SubcommandBase {

	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Picocli converts the --flag-type argument to one of these constants by name, so the accepted
	 * values are TOLERATION and FALSE_POSITIVE.
	 */
	private enum EFlagType {
		TOLERATION,
		FALSE_POSITIVE
	}
	
	/**
	 * Injected by picocli; it supplies the CommandLine for the base class and the context that
	 * setPath passes on when converting --path.
	 */
	@Spec
	private Model.CommandSpec spec;

	@Mixin
	private ServersOptionsMixin serversOptions;

	@Mixin
	private MappingOptionsMixin mappingOptions;

	@Option(
			names = {"--finding-id"},
			paramLabel = "FINDING_ID",
			arity = "1",
			interactive = false,
			required = true,
			description = "The Melnevo finding ID of the finding that should be flagged."
	)
	private String findingId;
	
	@Option(
			names = {"--flag-type"},
			paramLabel = "FLAG_TYPE",
			arity = "1",
			interactive = false,
			required = true,
			description = "Whether the finding should be marked as tolerated or as false positive."
	)
	private EFlagType flagType;
	
	@Option(
			names = {"--rationale"},
			paramLabel = "RATIONALE",
			arity = "1",
			required = true,
			description = "The rationale for flagging this finding."
	)
	private String rationale;
	
	/**
	 * Set only through setPath, so it holds the converted --path value once parsing has succeeded.
	 */
	private ResourceReference filePath;

	@Override
	protected CommandLine getCommandLine() {
		return spec.commandLine();
	}

	@Override
	protected Iterable<IPluginService> createServices(INotificationService notificationService) {
		ImmutableList.Builder<IPluginService> services = ImmutableList.builder();
		services.add(MelnevoCliServices.createTaskExecutor());
		services.add(MelnevoCliServices.createCheckoutFactory());
		IServerCredentialsManager credentialsManager = MelnevoCliServices.createServerCredentialsManager(serversOptions);
		services.add(credentialsManager);
		// Kept in a local because the connector service created next takes it as a constructor
		// argument.
		IServerStateBroadcastService broadcastService = MelnevoCliServices.createServerStateBroadcastService();
		services.add(broadcastService);
		services.add(MelnevoCliServices.createMelnevoConnectorService(broadcastService, notificationService));
		services.add(MelnevoCliServices.createResourceMappingService(mappingOptions));
		services.add(MelnevoCliServices.createFindingFetchStateService());
		services.add(MelnevoCliServices.createFetchFindingsTaskCache());
		return services.build();
	}

	@Override
	protected void runWithServices(IServiceRegistry serviceRegistry) throws Exception {
		flagFinding(serviceRegistry, filePath, findingId, flagType, rationale);
	}

	private static void flagFinding(IServiceRegistry serviceRegistry, ResourceReference path, String findingId, EFlagType flagType, String rationale) throws NetworkExceptionBase {
		INotificationService notificationService = serviceRegistry.getService(INotificationService.class);
		ICheckoutFactory checkoutFactory = serviceRegistry.getService(ICheckoutFactory.class);
		// When no branch can be found for the file, null is passed on as the base branch rather
		// than failing here.
		String baseBranch = CheckoutUtils.getCheckedOutBranch(checkoutFactory, path).orElse(null);
		ResourceMappingResult mappingResult = serviceRegistry.getService(IResourceMappingService.class)
				.map(new VcsResourceReference(path, baseBranch));
		// A failed mapping is reported to the user and the command returns normally, without
		// throwing.
		if (!mappingResult.isSuccessful()) {
			notificationService.reportNotification(ENotificationCause.DIRECT, Notifications.mappingProblem(path, mappingResult.getMappingFailure()));
			return;
		}
		
		URI serverUrl = mappingResult.getServerUrl();
		Optional<NamedServerDetails> credentials = serviceRegistry.getService(IServerCredentialsManager.class).getServer(
				serverUrl
		);
		// Credentials are looked up by the mapped server URL, so a mapping to a server with no
		// stored entry stops here with a notification.
		if (credentials.isEmpty()) {
			LOGGER.debug("Server is unknown: {}", serverUrl);
			notificationService.reportNotification(
					ENotificationCause.DIRECT,
					Notifications.serverUrlNotFound(serverUrl));
			return;
		}
		
		RemoteResourceReference remoteResource = mappingResult.getRemoteResource();
		// The connector needs a finding object, but only the ID and the remote location are known
		// from the command line, so a stub is built.
		IIdeIdentifiableFinding finding = buildFindingStub(findingId, remoteResource);
		
		// Any value other than FALSE_POSITIVE takes the toleration branch; with two constants that
		// is exactly TOLERATION.
		if (flagType == EFlagType.FALSE_POSITIVE) {
			// The current time is passed as the timestamp, and getBranch().orElseThrow() throws
			// NoSuchElementException if the mapped remote resource has no branch.
			serviceRegistry.getService(IMelnevoConnectorService.class).flagFindingAsFalsePositive(
					credentials.get(),
					remoteResource.getMelnevoProject(),
					finding,
					System.currentTimeMillis(),
					remoteResource.getBranch().orElseThrow(),
					rationale
			);
		} else { /* flagType == EFlagType.TOLERATION */
			serviceRegistry.getService(IMelnevoConnectorService.class).flagFindingAsTolerated(
					credentials.get(),
					remoteResource.getMelnevoProject(),
					finding,
					System.currentTimeMillis(),
					remoteResource.getBranch().orElseThrow(),
					rationale
			);
		}
	}

	/**
	 * Constructs a finding stub instance of {@link IIdeIdentifiableFinding} that only contains the specified finding ID
	 * and a remote reference.
	 */
	private static @NonNull IIdeIdentifiableFinding buildFindingStub(String findingId, RemoteResourceReference remoteResource) {
		return new IIdeIdentifiableFinding() {
			@Override
			public String getId() {
				return findingId;
			}

			@Override
			public RemoteResourceReference getRemoteResource() {
				return remoteResource;
			}
		};
	}
	
	/**
	 * Picocli calls this setter with the parsed path, so the conversion to a ResourceReference
	 * happens once during parsing and not in runWithServices.
	 */
	@Option(
			names = {"--path"},
			arity = "1",
			interactive = false,
			required = true,
			description = "The file containing the finding."
	)
	public void setPath(Path path) {
		this.filePath = OptionUtils.asResourceReference(path, spec);
	}
}
