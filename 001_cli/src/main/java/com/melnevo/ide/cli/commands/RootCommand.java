package com.melnevo.ide.cli.commands;

import com.melnevo.cli.logging.ExecutionStrategy;
import com.melnevo.core.migration.EMelnevoVersion;
import com.melnevo.ide.cli.findings.commands.FetchFindingsSubcommand;
import com.melnevo.ide.cli.findings.commands.FlagFindingSubcommand;
import com.melnevo.ide.cli.findings.commands.PreCommitSubcommand;
import com.melnevo.ide.cli.logging.options.MelnevoCliLoggingOptionsMixin;
import com.melnevo.ide.cli.mappings.commands.OpenInBrowserSubcommand;

import java.util.Arrays;

import picocli.CommandLine;

/**
 * Entry point for the Melnevo IDE CLI.
 */
@CommandLine.Command(
		name = "melnevo-dev",
		versionProvider = RootCommand.class,
		description = "Command-line client for Melnevo.",
		descriptionHeading = "%n",
		parameterListHeading = "%nParameters:%n",
		optionListHeading = "%nOptions:%n",
		commandListHeading = "%nCommands:%n",
		footerHeading = "%n",
		footer = "Refer to <https://docs.melnevo.com/reference/melnevo-dev/> for further information.",
		sortOptions = false,
		abbreviateSynopsis = true,
		mixinStandardHelpOptions = true,
		showAtFileInUsageHelp = true,
		usageHelpAutoWidth = true,
		scope = CommandLine.ScopeType.INHERIT,
		subcommands = {
				PreCommitSubcommand.class,
				FetchFindingsSubcommand.class,
				OpenInBrowserSubcommand.class,
				GenerateCompletionSubcommand.class,
				FlagFindingSubcommand.class
		}
)
public class RootCommand implements CommandLine.IVersionProvider {

	/**
	 * Package name of the module
	 */
	public static final String EXECUTABLE_ID = "com.melnevo.ide.cli";

	/**
	 * Version of the current installed Melnevo command-line application
	 */
	public static final String EXECUTABLE_VERSION = EMelnevoVersion.CURRENT_VERSION.toString();

	/**
	 * Instructs Picocli to mix-in logging options into the group of options available by default on the top-level
	 * command.
	 */
	@CommandLine.Mixin
	private MelnevoCliLoggingOptionsMixin loggingOptions;

	/**
	 * Runs the command-line client and exits with its exit code.
	 *
	 * @param args the command-line arguments
	 */
	public static void main(String[] args) {
		// Lets enum-typed option values be given in any letter case.
		var rootCommand = new RootCommand();
		var commandLine = new CommandLine(rootCommand).setCaseInsensitiveEnumValuesAllowed(true);

		// Picocli fills the mixin field while it builds the command model, so the logging options
		// are read only after the CommandLine exists.
		// The strategy gets the same mixin instance that execute later parses the arguments into.
		var executionStrategy = new ExecutionStrategy(rootCommand.loggingOptions);
		var exitCode = commandLine.setExecutionStrategy(executionStrategy).execute(args);
		// The exit code from picocli becomes the process exit status.
		System.exit(exitCode);
	}

	// Produces the three lines printed for the version option: the tool version, the Java runtime
	// and the operating system. ${ROOT-COMMAND-NAME} has no format specifier, so String.format
	// leaves it for picocli to expand.
	@Override
	public String[] getVersion() {
		return new String[]{
				String.format("${ROOT-COMMAND-NAME} %s", EXECUTABLE_VERSION),
				formatProperties("Java %s (%s %s)", "java.version", "java.vm.name", "java.vm.version"),
				formatProperties("%s %s (%s)", "os.name", "os.version", "os.arch")
		};
	}

	// Reads each system property in order and fills the placeholders by position. A missing
	// property is formatted as "null". toArray returns Object[], so the values spread across the
	// varargs instead of forming a single argument.
	private static String formatProperties(String format, String... properties) {
		return String.format(format, Arrays.stream(properties).map(System::getProperty).toArray());
	}

}
