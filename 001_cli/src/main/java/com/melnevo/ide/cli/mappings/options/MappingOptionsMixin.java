package com.melnevo.ide.cli.mappings.options;

import org.checkerframework.checker.nullness.qual.Nullable;

import picocli.CommandLine;

/**
 * Provides options to control how local resources are mapped to Melnevo resources.
 */
public class MappingOptionsMixin {

	@CommandLine.Option(
			names = "--branch",
			paramLabel = "BRANCH",
			description = "The Melnevo branch to use instead of the one given by the .melnevo.toml configuration or the checked-out branch."
	)
	private @Nullable String branchOverride;

	/**
	 * Returns the branch that overrides the configured one, or null if none is given.
	 */
	public @Nullable String getBranchOverride() {
		return branchOverride;
	}
}
