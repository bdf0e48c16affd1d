package com.melnevo.ide.cli.findings.commands;

import com.google.common.collect.ImmutableList;
import com.melnevo.ide.cli.commands.SubcommandBase;
import com.melnevo.ide.cli.findings.options.FindingOutputOptions;
import com.melnevo.ide.cli.findings.services.AccumulatingFindingsListener;
import com.melnevo.ide.cli.mappings.options.MappingOptionsMixin;
import com.melnevo.ide.cli.plugin.services.MelnevoCliServices;
import com.melnevo.ide.cli.servers.options.ServersOptionsMixin;
import com.melnevo.ide.commons.findings.IdeFinding;
import com.melnevo.ide.commons.findings.services.IFindingFetchStateService;
import com.melnevo.ide.commons.findings.tasks.FetchFindingsTask;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.ENotificationCause;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.plugin.IPluginService;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.services.ITaskExecutor;
import com.melnevo.ide.commons.servers.services.IServerCredentialsManager;
import com.melnevo.ide.commons.servers.services.IServerStateBroadcastService;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import picocli.CommandLine;
import picocli.CommandLine.Command;
import picocli.CommandLine.Mixin;
import picocli.CommandLine.Model;
import picocli.CommandLine.Spec;

/**
 * CLI subcommand for fetching findings from Melnevo.
 */
@Command(
		name = "fetch-findings",
		description = "Fetch findings as they exist on some branch on the Melnevo server."
)
public class FetchFindingsSubcommand extends SubcommandBase {

	/**
	 * Log4j calls below pass method references, so list sizes are computed only when debug logging
	 * is enabled.
	 */
	private static final Logger LOGGER = LogManager.getLogger();
	
	@Spec
	private Model.CommandSpec spec;

	/**
	 * Options for defining Melnevo servers.
	 */
	@Mixin
	private ServersOptionsMixin serversOptions;

	@Mixin
	private MappingOptionsMixin mappingOptions;

	/**
	 * Options for formatting findings output.
	 */
	@Mixin
	private FindingOutputOptions findingOutputOptions;

	@Mixin
	private FetchFindingsOptions fetchFindingsOptions;
	
	@Override
	protected CommandLine getCommandLine() {
		return spec.commandLine();
	}

	/**
	 * Services are built fresh per run. The broadcast service is created before the connector
	 * service because the connector takes it as a constructor argument.
	 */
	@Override
	protected Iterable<IPluginService> createServices(INotificationService notificationService) {
		ImmutableList.Builder<IPluginService> services = ImmutableList.builder();
		services.add(MelnevoCliServices.createTaskExecutor());
		services.add(MelnevoCliServices.createCheckoutFactory());
		IServerCredentialsManager credentialsManager = MelnevoCliServices.createServerCredentialsManager(serversOptions);
		services.add(credentialsManager);
		// Kept in a local so that the registered instance and the one handed to the connector
		// service are the same object.
		IServerStateBroadcastService serverStateBroadcastService = MelnevoCliServices.createServerStateBroadcastService();
		services.add(serverStateBroadcastService);
		services.add(MelnevoCliServices.createMelnevoConnectorService(serverStateBroadcastService, notificationService));
		services.add(MelnevoCliServices.createResourceMappingService(mappingOptions));
		services.add(MelnevoCliServices.createFindingFetchStateService());
		services.add(MelnevoCliServices.createFetchFindingsTaskCache());
		return services.build();
	}

	@Override
	protected void runWithServices(IServiceRegistry serviceRegistry) throws IOException {
		ImmutableList<ResourceReference> selectedPaths = fetchFindingsOptions.getPaths();
		ITaskExecutor taskExecutor = serviceRegistry.getService(ITaskExecutor.class);
		IFindingFetchStateService fetchStateService = serviceRegistry.getService(IFindingFetchStateService.class);
		AccumulatingFindingsListener accumulator = new AccumulatingFindingsListener();
		// The accumulator is registered before the task is executed, so fetch results reported
		// while the task runs reach it.
		fetchStateService.addListener(accumulator);
		
		LOGGER.debug("Fetching findings for {} files from Melnevo server.", selectedPaths::size);
		taskExecutor.execute(FetchFindingsTask.createFetchTask(serviceRegistry, ENotificationCause.DIRECT, selectedPaths, false));
		
		// Read once execute has returned. Only findings the accumulator recorded as successfully
		// fetched are rendered; failed fetches contribute nothing.
		ImmutableList<IdeFinding> findings = accumulator.getSuccessfullyFetchedFindings();
		LOGGER.debug("Got {} findings.", findings::size);
		findingOutputOptions.getFindingsRenderer(outputFormatOptions).render(findings);
	}

}
