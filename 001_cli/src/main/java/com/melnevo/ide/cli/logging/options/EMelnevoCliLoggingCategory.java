package com.melnevo.ide.cli.logging.options;

import com.google.common.collect.ImmutableSet;
import com.melnevo.cli.logging.ILoggingCategory;

/**
 * Logging categories for the Melnevo CLI.
 */
public enum EMelnevoCliLoggingCategory implements ILoggingCategory {

	/** Special category; allows to log information for all other categories. */
	ALL,

	/**
	 * Allows to log information about (de)serialization of client requests and responses for Melnevo's HTTP REST
	 * API.
	 */
	CLIENT("com.melnevo.ide.commons.client", "com.melnevo.ide.cli.client"),
	/**
	 * Allows to log information about the creation and updating of findings.
	 */
	FINDINGS("com.melnevo.ide.commons.findings", "com.melnevo.ide.cli.findings"),
	/**
	 * Allows to log information about Melnevo's model, which includes <em>tree entries</em>.
	 */
	MODEL("com.melnevo.ide.commons.model", "com.melnevo.ide.cli.model"),
	/**
	 * Allows to log information about mappings of local resources to Melnevo tree entries.
	 */
	MAPPINGS("com.melnevo.ide.commons.mappings", "com.melnevo.ide.cli.mappings"),
	/**
	 * Allows to log information about the underlying plugin infrastructure.
	 */
	PLUGIN("com.melnevo.ide.commons.plugin", "com.melnevo.ide.cli.plugin"),
	/**
	 * Allows to log information about Melnevo server credentials.
	 */
	SERVERS("com.melnevo.ide.commons.servers", "com.melnevo.ide.cli.servers"),
	/**
	 * Allows to log information about the cloning, updating, and disposal of VCS working copies.
	 */
	VCS("com.melnevo.ide.commons.vcs", "com.melnevo.ide.cli.vcs"),
	/**
	 * Catch-all category; allows to log information that do not fit into one of other specific categories. Everything
	 * not in one of the other categories (even IDE-specific code) falls into this category.
	 */
	OTHER("com.melnevo.ide");

	/**
	 * Package-name prefixes of the loggers in this category. OTHER's prefix "com.melnevo.ide"
	 * also covers the packages of every other category, so a logger can match more than one
	 * category.
	 */
	private final ImmutableSet<String> loggerPrefixes;

	/**
	 * Prefixes are copied into an immutable set, so duplicates collapse. ALL passes none, so its
	 * set is empty and it matches no logger by prefix.
	 */
	EMelnevoCliLoggingCategory(String... loggerPrefixes) {
		this.loggerPrefixes = ImmutableSet.copyOf(loggerPrefixes);
	}

	@Override
	public ImmutableSet<String> getLoggerPrefixes() {
		return loggerPrefixes;
	}
}
