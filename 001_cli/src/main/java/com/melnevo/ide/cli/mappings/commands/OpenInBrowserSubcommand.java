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
 * Opens the Web browser at the given files and directories on a Melnevo server, using the mapping from local file
 * system paths to the corresponding Melnevo resources.
 */
@CommandLine.Command(name = "open-in-browser", aliases = {"browse"}, description = "Opens the files and directories given by PATHS on the Melnevo server in the Web browser.")
public class OpenInBrowserSubcommand extends SubcommandBase {

	/** The command spec. */
	@CommandLine.Spec
	private CommandLine.Model.CommandSpec spec;

	/** The mixin for the server options. */
	@CommandLine.Mixin
	private ServersOptionsMixin serversOptions;

	/** The mixin for the mapping options. */
	@CommandLine.Mixin
	private MappingOptionsMixin mappingOptions;

	// Stays empty until picocli binds PATHS through setResources. Arity "1..*" makes picocli
	// reject a run with no path, so createTasks can read element 0 without a size check.
	private ImmutableList<ResourceReference> resources = ImmutableList.of();

	@CommandLine.Parameters(index = "0", arity = "1..*", paramLabel = "PATHS", description = "One or more files and directories to open in the Web browser.")
	public void setResources(List<Path> paths) {
		// Paths are converted to resource references while the parameters are bound, so
		// getResources returns resolved references and never raw paths. The command spec is handed
		// to OptionUtils for each conversion.
		resources = paths.stream().map((path) -> OptionUtils.asResourceReference(path, spec))
				.collect(ImmutableList.toImmutableList());
	}

	/**
	 * The number of the line in the file which should be opened, or 0 for none. When opening multiple resources with
	 * a line number other than 0, only the first resource is opened with line highlighting, whereas the remaining
	 * resources are opened without line highlighting.
	 */
	@CommandLine.Option(names = {"--line"}, description = "The number of the line in the file which should be opened. If multiple paths are given, this applies to the first path only. If the first path identifies a directory, the behavior is undefined.")
	private Integer lineNumber = 0;

	/** Whether to open the pre-commit branch in browser instead of the current branch. */
	@CommandLine.Option(names = {
			"--open-on-pre-commit-branch"}, description = "Opens the Melnevo UI for the pre-commit branch (based on the current branch and username) instead of for the current branch.")
	private Boolean openOnPreCommitBranch = false;

	/** Retrieves the given resources. */
	private ImmutableList<ResourceReference> getResources() {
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
		// Tasks run in list order, so with --line the line-highlighted first resource is opened
		// before the remaining ones.
		List<OpenInBrowserTaskBase> tasks = createTasks(serviceRegistry, lineNumber, getResources(), openOnPreCommitBranch);
		ITaskExecutor taskExecutor = serviceRegistry.getService(ITaskExecutor.class);
		for (OpenInBrowserTaskBase task : tasks) {
			taskExecutor.execute(task);
		}
	}

	// A line number of 0 means "no highlighting": all resources go into one batch task. Otherwise
	// only the first resource gets the line range. For example, "--line 42 a b c" yields one task
	// for a at lines 42..42, then one batch task for [b, c].
	private static List<OpenInBrowserTaskBase> createTasks(IServiceRegistry serviceRegistry, int lineNumber, ImmutableList<ResourceReference> resources, boolean openOnPreCommitBranch) {
		if (lineNumber == 0) {
			return Collections.singletonList(new OpenResourcesInBrowserTask(serviceRegistry, resources, openOnPreCommitBranch));
		}
		List<OpenInBrowserTaskBase> tasks = new ArrayList<>();
		tasks.add(new OpenResourceInBrowserTask(serviceRegistry, resources.get(0), IdeLineRange.specified(lineNumber, lineNumber), openOnPreCommitBranch));
		// With a single path and a line number, only the single-resource task is created, because
		// an empty batch task would have nothing to open.
		if (resources.size() > 1) {
			// The batch task takes an ImmutableList, so the tail from index 1 to the end is turned
			// into one.
			ImmutableList<ResourceReference> otherResources = ImmutableList.copyOf(resources.subList(1, resources.size()));
			tasks.add(new OpenResourcesInBrowserTask(serviceRegistry, otherResources, openOnPreCommitBranch));
		}
		return tasks;
	}
}
