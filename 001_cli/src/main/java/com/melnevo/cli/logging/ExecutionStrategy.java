package com.melnevo.cli.logging;

import org.apache.logging.log4j.LogManager;

import picocli.CommandLine;

/**
 * Execution strategy that enables the logging selected by the logging options once the arguments are parsed, and then
 * runs the most specific command given, like {@link CommandLine.RunLast}.
 */
public class ExecutionStrategy implements CommandLine.IExecutionStrategy {

	/** The logging options, which picocli fills while it parses the arguments. */
	private final ILoggingOptions<?> loggingOptions;

	/**
	 * Constructor.
	 */
	public ExecutionStrategy(ILoggingOptions<?> loggingOptions) {
		this.loggingOptions = loggingOptions;
	}

	@Override
	public int execute(CommandLine.ParseResult parseResult) {
		// The context is the one of the registered PicocliLoggerContext.Factory.
		PicocliLoggerContext<?> loggerContext = (PicocliLoggerContext<?>) LogManager.getContext(false);
		loggerContext.setLevels(loggingOptions.getDebugCategories(), loggingOptions.getTraceCategories());
		return new CommandLine.RunLast().execute(parseResult);
	}
}
