package com.melnevo.ide.cli.logging;

import com.melnevo.cli.logging.PicocliLoggerContext;
import com.melnevo.ide.cli.logging.options.EMelnevoCliLoggingCategory;

/**
 * Factory for the logger context specific to the {@code melnevo-cli} project (and sub-modules).
 */
public class MelnevoCliLoggerContextFactory extends PicocliLoggerContext.Factory<EMelnevoCliLoggingCategory> {

	/**
	 * Binds the shared picocli logger context factory to the CLI's logging categories.
	 */
	public MelnevoCliLoggerContextFactory() {
		super(EMelnevoCliLoggingCategory.class);
	}
}
