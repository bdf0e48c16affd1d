/*
 * Implements fetch-findings on top of the base class, which builds the services listed here and
 * then calls runWithServices. That method registers a collecting listener on the fetch-state
 * service before starting the fetch task for the parsed paths through the task executor. It then
 * renders the findings the listener gathered, using the renderer chosen by the output options. The
 * base class derives the exit code afterwards from whether an error was notified.
 */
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
import com.melnevo.ide.commons.notification.ENotificationCause;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.plugin.IPluginService;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.services.ITaskExecutor;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import picocli.CommandLine;

/**
 * Fetch the findings for the specified resources as they exist on some logical branch on the Melnevo server.
 */
@CommandLine.Command(
		name = "fetch-findings",
		description = "Fetch findings as they exist on some branch on the Melnevo server."
)
public class FetchFindingsSubcommand extends SubcommandBase {

	private static final Logger LOGGER = LogManager.getLogger();

	@CommandLine.Spec
	private CommandLine.Model.CommandSpec spec;

	/**
	 * Options for defining Melnevo servers.
	 */
	@CommandLine.Mixin
	private ServersOptionsMixin serversOptions;

	@CommandLine.Mixin
	private MappingOptionsMixin mappingOptions;

	/**
	 * Options for formatting findings output.
	 */
	@CommandLine.Mixin
	private FindingOutputOptions findingOutputOptions;

	@CommandLine.Mixin
	private FetchFindingsOptions fetchFindingsOptions;

	@Override
	protected CommandLine getCommandLine() {
		// The base class uses this command line for the subcommand name in its log and to build
		// the notification service.
		return spec.commandLine();
	}

	/**
	 * Services are built fresh per run.
	 */
	@Override
	protected Iterable<IPluginService> createServices(INotificationService notificationService) {
		// The notification service is supplied by the base class and must not appear in this list,
		// or registry creation throws IllegalStateException.
		var services = ImmutableList.<IPluginService>builder();
		services.add(MelnevoCliServices.createTaskExecutor());
		services.add(MelnevoCliServices.createCheckoutFactory());
		// Server credentials come from the server options mixin parsed for this command.
		var credentialsManager = MelnevoCliServices.createServerCredentialsManager(serversOptions);
		services.add(credentialsManager);
		// Kept in a local because the connector service is built on this same broadcast instance.
		var serverStateBroadcastService = MelnevoCliServices.createServerStateBroadcastService();
		services.add(serverStateBroadcastService);
		services.add(MelnevoCliServices.createMelnevoConnectorService(serverStateBroadcastService, notificationService));
		// Resource mappings come from the mapping options mixin.
		services.add(MelnevoCliServices.createResourceMappingService(mappingOptions));
		services.add(MelnevoCliServices.createFindingFetchStateService());
		services.add(MelnevoCliServices.createFetchFindingsTaskCache());

		return services.build();
	}

	@Override
	protected void runWithServices(IServiceRegistry serviceRegistry) throws IOException {
		var selectedPaths = fetchFindingsOptions.getPaths();
		var taskExecutor = serviceRegistry.getService(ITaskExecutor.class);
		var fetchStateService = serviceRegistry.getService(IFindingFetchStateService.class);

		var accumulator = new AccumulatingFindingsListener();
		// The listener is attached before the fetch task is created and run, so it is in place for
		// anything the fetch reports.
		fetchStateService.addListener(accumulator);

		// The size supplier is only evaluated when debug logging is on; it counts the given paths,
		// which may include directories.
		LOGGER.debug("Fetching findings for {} files from Melnevo server.", selectedPaths::size);
		var fetchTask = FetchFindingsTask.createFetchTask(serviceRegistry, ENotificationCause.DIRECT, selectedPaths,
				false);
		taskExecutor.execute(fetchTask);

		// Only findings the listener recorded as successfully fetched are rendered.
		ImmutableList<IdeFinding> findings = accumulator.getSuccessfullyFetchedFindings();
		LOGGER.debug("Got {} findings.", findings::size);

		// The renderer is chosen from both this command's finding output options and the base
		// class's output format options.
		var findingsRenderer = findingOutputOptions.getFindingsRenderer(outputFormatOptions);
		// An IOException from rendering propagates to the base class's call, which wraps it in a
		// RuntimeException.
		findingsRenderer.render(findings);
	}
}
