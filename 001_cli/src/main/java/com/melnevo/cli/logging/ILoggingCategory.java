package com.melnevo.cli.logging;

import java.util.Set;

/**
 * A category of loggers that can be selected on the command-line, e.g. via "--debug" resp. "--trace".
 */
public interface ILoggingCategory {

	/**
	 * Returns the package-name prefixes of the loggers in this category.
	 */
	Set<String> getLoggerPrefixes();
}
