/*
 * Wraps picocli's completion-script generator so each run is traced on entry and exit and logs the
 * subcommand's annotated name at debug level before delegating to the inherited generation.
 */
package com.melnevo.ide.cli.commands;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import picocli.AutoComplete;
import picocli.CommandLine;

/**
 * Specialized command for quickly generating the Bash/Zsh completion scripts.
 */
@CommandLine.Command(
		name = "generate-completion",
		description = "Generate bash/zsh completion script for ${ROOT-COMMAND-NAME}.")
public class GenerateCompletionSubcommand extends AutoComplete.GenerateCompletion {

	private static final Logger LOGGER = LogManager.getLogger();

	@Override
	public void run() {
		LOGGER.traceEntry();

		try {
			LOGGER.debug("Executing '{}' subcommand",
					() -> getClass().getAnnotation(CommandLine.Command.class).name());
			super.run();

			LOGGER.traceExit();
		} catch (RuntimeException e) {
			// Runtime failures are logged as thrown and rethrown unchanged.
			throw LOGGER.throwing(e);
		}
	}

}
