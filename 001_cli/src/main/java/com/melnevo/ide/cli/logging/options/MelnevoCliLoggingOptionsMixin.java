/*
 * Holds the categories chosen through the -d/--debug and -t/--trace options as immutable sets,
 * which the logging setup reads through the ILoggingOptions getters. Picocli calls the setters
 * with the parsed list; until then both getters return empty sets.
 */
package com.melnevo.ide.cli.logging.options;

import com.google.common.collect.ImmutableSet;
import com.melnevo.cli.logging.ILoggingOptions;

import java.util.List;
import java.util.Set;

import picocli.CommandLine;

/**
 * Provides options to control logging on the command-line via "--debug" resp. "--trace".
 */
public class MelnevoCliLoggingOptionsMixin implements ILoggingOptions<EMelnevoCliLoggingCategory> {

	private ImmutableSet<EMelnevoCliLoggingCategory> debugCategories = ImmutableSet.of();
	private ImmutableSet<EMelnevoCliLoggingCategory> traceCategories = ImmutableSet.of();

	/**
	 * With arity 0..1 and a fallback of ALL, a bare -d gives [ALL], while "-d CLIENT,VCS" is split
	 * on the comma into two categories; INHERIT scope makes the option apply to subcommands too.
	 */
	@CommandLine.Option(
			names = {"-d", "--debug"},
			paramLabel = "CATEGORY",
			split = ",",
			arity = "0..1",
			fallbackValue = "ALL",
			description = "The categories for which to log debug information (one or more of ${COMPLETION-CANDIDATES}), separated by commas."
					+ " If none are given, information is logged for ${FALLBACK-VALUE} categories.",
			scope = CommandLine.ScopeType.INHERIT
	)
	public void setDebugCategories(List<EMelnevoCliLoggingCategory> debugCategories) {
		// Copying into a set drops repeats, so "-d VCS,VCS" stores VCS only once.
		this.debugCategories = ImmutableSet.copyOf(debugCategories);
	}

	@Override
	public Set<EMelnevoCliLoggingCategory> getDebugCategories() {
		return debugCategories;
	}

	@CommandLine.Option(
			names = {"-t", "--trace"},
			paramLabel = "CATEGORY",
			split = ",",
			arity = "0..1",
			fallbackValue = "ALL",
			description = "The categories for which to log trace and debug information (one or more of ${COMPLETION-CANDIDATES}), separated by commas."
					+ " If none are given, information is logged for ${FALLBACK-VALUE} categories.",
			scope = CommandLine.ScopeType.INHERIT
	)
	public void setTraceCategories(List<EMelnevoCliLoggingCategory> traceCategories) {
		this.traceCategories = ImmutableSet.copyOf(traceCategories);
	}

	@Override
	public Set<EMelnevoCliLoggingCategory> getTraceCategories() {
		return traceCategories;
	}
}
