/*
 * Collects the positional PATHS argument for the fetch subcommand, rejecting any mix of files and
 * directories and storing the paths as resource references. Picocli calls setPaths while parsing,
 * with the spec injected, so a rejection surfaces as a usage error; before that, getPaths returns
 * an empty list.
 */
package com.melnevo.ide.cli.findings.commands;

import com.google.common.collect.ImmutableList;
import com.melnevo.ide.cli.options.OptionUtils;
import com.melnevo.ide.commons.model.ResourceReference;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import picocli.CommandLine;

/**
 * Options for the {@link FetchFindingsSubcommand}.
 */
public class FetchFindingsOptions {

	private ImmutableList<ResourceReference> paths = ImmutableList.of();

	@CommandLine.Spec
	private CommandLine.Model.CommandSpec spec;

	@CommandLine.Parameters(
			index = "0",
			arity = "1..*",
			paramLabel = "PATHS",
			description = "One or more files or directories (but no mixture of both) for which to fetch findings."
	)
	public void setPaths(List<Path> paths) {
		if (mixesFilesAndDirectories(paths)) {
			throw new CommandLine.ParameterException(spec.commandLine(),
					"A mixture of files and directories is not supported.");
		}

		// Each path is converted with the command spec available, so conversion can report errors
		// against this command.
		this.paths = paths.stream()
				.map((path) -> OptionUtils.asResourceReference(path, spec))
				.collect(ImmutableList.toImmutableList());
	}

	/**
	 * Partitions by Files.isDirectory; a path that does not exist counts as a file, so a directory
	 * plus a missing path is rejected as a mixture.
	 */
	private static boolean mixesFilesAndDirectories(List<Path> paths) {
		Map<Boolean, List<Path>> partitions = paths.stream()
				.collect(Collectors.partitioningBy((path) -> Files.isDirectory(path)));

		List<Path> directories = partitions.get(true);
		List<Path> files = partitions.get(false);

		return !directories.isEmpty() && !files.isEmpty();
	}

	/**
	 * Returns the resource references for the given paths.
	 */
	public ImmutableList<ResourceReference> getPaths() {
		return paths;
	}
}
