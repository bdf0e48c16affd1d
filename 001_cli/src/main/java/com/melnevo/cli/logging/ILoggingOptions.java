package com.melnevo.cli.logging;

import java.util.Set;

/**
 * Options that select the logging categories for which debug resp. trace information is logged.
 */
public interface ILoggingOptions<E extends Enum<E> & ILoggingCategory> {

	/**
	 * Returns the categories for which to log debug information.
	 */
	Set<E> getDebugCategories();

	/**
	 * Returns the categories for which to log trace and debug information.
	 */
	Set<E> getTraceCategories();
}
