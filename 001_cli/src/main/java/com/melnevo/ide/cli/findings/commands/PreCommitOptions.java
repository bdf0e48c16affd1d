package com.melnevo.ide.cli.findings.commands;

import com.google.common.collect.ImmutableList;
import com.melnevo.ide.cli.options.OptionUtils;
import com.melnevo.ide.commons.model.ResourceReference;

import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import picocli.CommandLine;

/**
 * Options for the {@link PreCommitSubcommand}.
 */
public class PreCommitOptions {

	/**
	 * Stays empty until picocli calls setPaths.
	 */
	private ImmutableList<ResourceReference> paths = ImmutableList.of();

	@CommandLine.Spec
	private CommandLine.Model.CommandSpec spec;

	@CommandLine.Option(
			names = "--file-encoding",
			paramLabel = "ENCODING",
			description = "The encoding of the files to upload. If not given, it is detected for each file."
	)
	private Charset fileEncoding;

	@CommandLine.Option(
			names = "--only-uncommitted-changes",
			description = "Upload only the uncommitted changes of the version-control working copies under PATHS instead of all files."
	)
	private boolean onlyUncommittedChanges;

	@CommandLine.Parameters(
			index = "0",
			arity = "1..*",
			paramLabel = "PATHS",
			description = "One or more files or directories to upload for pre-commit analysis."
	)
	public void setPaths(List<Path> paths) {
		this.paths = paths.stream()
				.map((path) -> OptionUtils.asResourceReference(path, spec))
				.collect(ImmutableList.toImmutableList());
	}

	/**
	 * Returns the resource references for the given paths.
	 */
	public ImmutableList<ResourceReference> getPaths() {
		return paths;
	}

	/**
	 * Returns the encoding of the files, or empty if it is to be detected.
	 */
	public Optional<Charset> getFileEncoding() {
		return Optional.ofNullable(fileEncoding);
	}

	/**
	 * Returns whether only the uncommitted changes of the working copies are selected.
	 */
	public boolean isOnlyUncommittedChanges() {
		return onlyUncommittedChanges;
	}
}
