/*
 * Uploads local files for pre-commit analysis and prints the findings that come back.
 * runWithServices chooses the files in one of two ways: the uncommitted changes that
 * version-control checkouts report for the selected paths, or every regular file under those
 * paths. The created and modified files of the resulting change set are uploaded. A listener on
 * the fetch state service collects the findings of a pre-commit fetch task, and they are rendered
 * in the chosen output format. If the selection is empty, the command logs this and returns
 * without uploading or printing anything.
 */
package com.melnevo.ide.cli.findings.commands;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.melnevo.ide.cli.commands.SubcommandBase;
import com.melnevo.ide.cli.findings.options.FindingOutputOptions;
import com.melnevo.ide.cli.findings.services.AccumulatingFindingsListener;
import com.melnevo.ide.cli.mappings.options.MappingOptionsMixin;
import com.melnevo.ide.cli.plugin.services.MelnevoCliServices;
import com.melnevo.ide.cli.servers.options.ServersOptionsMixin;
import com.melnevo.ide.commons.findings.IdeFinding;
import com.melnevo.ide.commons.findings.services.IFindingFetchStateService;
import com.melnevo.ide.commons.findings.tasks.FetchFindingsTask;
import com.melnevo.ide.commons.findings.tasks.fetcher.ECacheBehaviour;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.ENotificationCause;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.plugin.IPluginService;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.services.ITaskExecutor;
import com.melnevo.ide.commons.servers.services.IServerCredentialsManager;
import com.melnevo.ide.commons.servers.services.IServerStateBroadcastService;
import com.melnevo.ide.commons.vcs.ChangeSet;
import com.melnevo.ide.commons.vcs.CheckoutException;
import com.melnevo.ide.commons.vcs.ICheckout;
import com.melnevo.ide.commons.vcs.services.ICheckoutFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import picocli.CommandLine;
import picocli.CommandLine.Command;
import picocli.CommandLine.Mixin;
import picocli.CommandLine.Model;
import picocli.CommandLine.Spec;

/**
 * CLI subcommand for starting pre-commit findings fetches.
 */
@Command(
		name = "pre-commit",
		aliases = { "precommit" },
		description = "Upload changes for pre-commit analysis."
)
public class PreCommitSubcommand extends SubcommandBase {

	private static final Logger LOGGER = LogManager.getLogger();
	
	@Spec
	private Model.CommandSpec spec;
	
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
	private PreCommitOptions preCommitOptions;
	
	@Override
	protected CommandLine getCommandLine() {
		return spec.commandLine();
	}

	@Override
	protected Iterable<IPluginService> createServices(INotificationService notificationService) {
		ImmutableList.Builder<IPluginService> services = ImmutableList.builder();
		// The resource resolution service is created from the pre-commit options, unlike the other
		// services in this list.
		services.add(MelnevoCliServices.createResourceResolutionService(preCommitOptions));
		services.add(MelnevoCliServices.createTaskExecutor());
		services.add(MelnevoCliServices.createCheckoutFactory());
		IServerCredentialsManager credentialsManager = MelnevoCliServices.createServerCredentialsManager(serversOptions);
		services.add(credentialsManager);
		IServerStateBroadcastService broadcastService = MelnevoCliServices.createServerStateBroadcastService();
		services.add(broadcastService);
		services.add(MelnevoCliServices.createMelnevoConnectorService(broadcastService, notificationService));
		services.add(MelnevoCliServices.createResourceMappingService(mappingOptions));
		services.add(MelnevoCliServices.createFindingFetchStateService());
		services.add(MelnevoCliServices.createFetchFindingsTaskCache());
		return services.build();
	}

	@Override
	protected void runWithServices(IServiceRegistry serviceRegistry) throws IOException {
		ChangeSet selectedChanges = getSelectedChanges(serviceRegistry);
		// Sets.union returns a view, not a copy, and counts a file in both sets once; for example,
		// created {A} and modified {A, B} give 2 upload paths. Deleted files are not included.
		Set<ResourceReference> uploadPaths = Sets.union(selectedChanges.getCreatedFiles(), selectedChanges.getModifiedFiles());
		
		if (uploadPaths.isEmpty()) {
			LOGGER.debug("No files to upload for pre-commit analysis. Exiting.");
			return;
		}
		
		// The method reference defers the size call, so the union view is only counted when debug
		// logging is enabled.
		LOGGER.debug("Uploading {} files for pre-commit analysis.", uploadPaths::size);
		ImmutableList<IdeFinding> findings = performPrecommitAnalysis(serviceRegistry, uploadPaths);
		LOGGER.debug("Got {} findings.", findings::size);
		// outputFormatOptions comes from the base class; findingOutputOptions chooses the
		// renderer, which is given all collected findings at once.
		findingOutputOptions.getFindingsRenderer(outputFormatOptions).render(findings);
	}

	private ChangeSet getSelectedChanges(IServiceRegistry serviceRegistry) throws IOException {
		ICheckoutFactory checkoutFactory = serviceRegistry.getService(ICheckoutFactory.class);
		ImmutableList<ResourceReference> selectedPaths = preCommitOptions.getPaths();
		// The option chooses between the checkout's uncommitted changes and a full walk of the
		// selected paths.
		if (preCommitOptions.isOnlyUncommittedChanges()) {
			return getUncommittedChanges(checkoutFactory, selectedPaths);
		} else {
			return getAllFiles(selectedPaths);
		}
	}

	// Opens the checkouts that cover the selected paths, merges their uncommitted changes with
	// andThen starting from an empty change set, and closes every checkout before returning.
	private static ChangeSet getUncommittedChanges(ICheckoutFactory checkoutFactory,
			ImmutableList<ResourceReference> selectedPaths) throws CheckoutException {
		LOGGER.traceEntry(null, selectedPaths);
		ChangeSet uncommittedChanges = ChangeSet.EMPTY;
		// Starts empty so the finally block has nothing to close if openCheckouts itself throws.
		Set<ICheckout> openCheckouts = Collections.emptySet();
		try {
			openCheckouts = checkoutFactory.openCheckouts(selectedPaths);
			for (ICheckout checkout : openCheckouts) {
				// Filtered to the selected paths because a checkout can contain changes outside
				// the paths the user named.
				ChangeSet moreUncommittedChanges = checkout.getUncommittedChanges().filter(selectedPaths);
				uncommittedChanges = uncommittedChanges.andThen(moreUncommittedChanges);
			}
		} catch (CheckoutException e) {
			// LOGGER.throwing logs the exception and returns it, so it is rethrown unchanged.
			throw LOGGER.throwing(e);
		} finally {
			// Runs on both success and failure, so each opened checkout is closed even when
			// reading changes fails part way.
			for (ICheckout openCheckout : openCheckouts) {
				openCheckout.close();
			}
		}

		return LOGGER.traceExit(uncommittedChanges);
	}
	
	// Builds a change set whose first set holds every regular file under the selected paths; the
	// other two sets stay empty.
	private static ChangeSet getAllFiles(ImmutableList<ResourceReference> selectedPaths) throws IOException {
		LOGGER.traceEntry(null, selectedPaths);
		Set<ResourceReference> allFiles = new HashSet<>();
		for (ResourceReference selectedPath : selectedPaths) {
			// Files.walk on a plain file yields only that file and on a directory yields
			// everything beneath it; try-with-resources closes the stream and the directory
			// handles it holds.
			try (Stream<Path> stream = Files.walk(selectedPath.toPath())) {
				stream
					.filter(Files::isRegularFile)
					.map(Path::toUri)
					.map(ResourceReference::forFile)
					.forEach(allFiles::add);
			} catch (IOException e) {
				throw LOGGER.throwing(e);
			} 
		}
		return LOGGER.traceExit(new ChangeSet(allFiles, Collections.emptySet(), Collections.emptySet()));
	}

	private static ImmutableList<IdeFinding> performPrecommitAnalysis(IServiceRegistry serviceRegistry, Collection<ResourceReference> uploadPaths) {
		ITaskExecutor taskExecutor = serviceRegistry.getService(ITaskExecutor.class);
		IFindingFetchStateService fetchStateService = serviceRegistry.getService(IFindingFetchStateService.class);
		AccumulatingFindingsListener accumulator = new AccumulatingFindingsListener();
		// The accumulator is registered before the task runs so that it sees the findings the task
		// reports.
		fetchStateService.addListener(accumulator);
		taskExecutor.execute(FetchFindingsTask.createPreCommitTask(serviceRegistry, uploadPaths, ENotificationCause.DIRECT, ECacheBehaviour.IGNORE));
		// Only successfully fetched findings are returned, and they are read as soon as execute
		// returns.
		return accumulator.getSuccessfullyFetchedFindings();
	}
}
