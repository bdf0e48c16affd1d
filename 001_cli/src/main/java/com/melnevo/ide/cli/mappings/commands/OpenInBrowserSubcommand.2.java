package com.melnevo.ide.cli.mappings.commands;

import com.google.common.collect.ImmutableList;
import com.melnevo.ide.cli.commands.SubcommandBase;
import com.melnevo.ide.cli.mappings.options.MappingOptionsMixin;
import com.melnevo.ide.cli.options.OptionUtils;
import com.melnevo.ide.cli.plugin.services.MelnevoCliServices;
import com.melnevo.ide.cli.servers.options.ServersOptionsMixin;
import com.melnevo.ide.commons.findings.IdeLineRange;
import com.melnevo.ide.commons.mappings.tasks.OpenResourceInBrowserTask;
import com.melnevo.ide.commons.mappings.tasks.OpenResourcesInBrowserTask;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.plugin.IPluginService;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.services.ITaskExecutor;
import com.melnevo.ide.commons.plugin.tasks.OpenInBrowserTaskBase;
import com.melnevo.ide.commons.servers.services.IServerCredentialsManager;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import picocli.CommandLine;

/**
 * Opens local paths on the Melnevo server; the paths are mapped to server resources by the
 * mapping options.
 */
@CommandLine.Command(
		name = "open-in-browser",
		aliases = {"browse"},
		description = "Opens the files and directories given by PATHS on the Melnevo server in the Web browser."
)
public class OpenInBrowserSubcommand extends SubcommandBase {

	@CommandLine.Spec
	private CommandLine.Model.CommandSpec spec;
	@CommandLine.Mixin
	private ServersOptionsMixin serversOptions;
	@CommandLine.Mixin
	private MappingOptionsMixin mappingOptions;

	// Empty until picocli sets PATHS; arity 1..* makes at least one path mandatory.
	private ImmutableList<ResourceReference> resources = ImmutableList.of();

	@CommandLine.Parameters(
			index = "0",
			arity = "1..*",
			paramLabel = "PATHS",
			description = "One or more files and directories to open in the Web browser."
	)
	public void setResources(List<Path> path) {
		// Each path is converted to a resource reference while arguments are parsed; the command
		// spec is passed along for error reporting.
		this.resources = path.stream()
				.map(p -> OptionUtils.asResourceReference(p, spec))
				.collect(ImmutableList.toImmutableList());
	}

	// A value of 0 means no line was given; createTasks treats it as "open without a line".
	@CommandLine.Option(
			names = "--line",
			description = "The number of the line in the file which should be opened."
					+ " If multiple paths are given, this applies to the first path only."
					+ " If the first path identifies a directory, the behavior is undefined."
	)
	private final Integer lineNumber = 0;

	@CommandLine.Option(
			names = "--open-on-pre-commit-branch",
			description = "Opens the Melnevo UI for the pre-commit branch (based on the current branch and username) instead of for the current branch."
	)
	private final Boolean openOnPreCommitBranch = false;

	private ImmutableList<ResourceReference> getResources() throws CommandLine.ParameterException {
		return resources;
	}

	@Override
	protected CommandLine getCommandLine() {
		return spec.commandLine();
	}

	/**
	 * Create the services that are required to run the opening task.
	 */
	@Override
	protected Iterable<IPluginService> createServices(INotificationService notificationService) {
		// The credentials manager is built from the server options and the mapping service from
		// the mapping options.
		ImmutableList.Builder<IPluginService> services = ImmutableList.builder();
		services.add(MelnevoCliServices.createTaskExecutor());
		services.add(MelnevoCliServices.createWebBrowserService());
		services.add(MelnevoCliServices.createCheckoutFactory());
		IServerCredentialsManager credentialsManager = MelnevoCliServices.createServerCredentialsManager(serversOptions);
		services.add(credentialsManager);
		services.add(MelnevoCliServices.createResourceMappingService(mappingOptions));
		return services.build();
	}

	/**
	 * Opens the given resources
	 */
	@Override
	protected void runWithServices(IServiceRegistry serviceRegistry) {
		// Tasks run one after another in the order createTasks returns them.
		List<OpenInBrowserTaskBase> tasks =
				createTasks(serviceRegistry, lineNumber, getResources(), openOnPreCommitBranch);
		ITaskExecutor taskExecutor = serviceRegistry.getService(ITaskExecutor.class);
		for (OpenInBrowserTaskBase task : tasks) {
			taskExecutor.execute(task);
		}
	}

	private static List<OpenInBrowserTaskBase> createTasks(IServiceRegistry serviceRegistry, int lineNumber,
														   ImmutableList<ResourceReference> resources,
														   boolean openOnPreCommitBranch) {
		// Without a line number, all paths are opened together by a single task.
		if (lineNumber == 0) {
			return Collections.singletonList(
					new OpenResourcesInBrowserTask(serviceRegistry, resources, openOnPreCommitBranch));
		}

		List<OpenInBrowserTaskBase> tasks = new ArrayList<>();
		// With a line number, only the first path is opened at that line as a one-line range, e.g.
		// --line 42 gives lines 42 to 42.
		tasks.add(new OpenResourceInBrowserTask(serviceRegistry, resources.get(0),
				IdeLineRange.specified(lineNumber, lineNumber), openOnPreCommitBranch));
		// The remaining paths are opened together without a line. For example, three paths with
		// --line 5 yield two tasks: the first path at line 5, then the other two paths.
		if (resources.size() > 1) {
			ImmutableList<ResourceReference> otherResources =
					ImmutableList.copyOf(resources.subList(1, resources.size()));
			tasks.add(new OpenResourcesInBrowserTask(serviceRegistry, otherResources, openOnPreCommitBranch));
		}
		return tasks;
	}
}
