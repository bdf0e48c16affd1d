/*
 * Holds the hidden --output-format option, which picocli fills from the enum constant names and
 * which FindingOutputOptions reads to choose between the JSON and GCC-style renderers.
 */
package com.melnevo.ide.cli.findings.options;

import picocli.CommandLine;

public class OutputFormatOptions {

	public enum OutputFormat {
		STANDARD,
		INTERNAL_VSCODE
	}

	@CommandLine.Option(
			names = "--output-format",
			hidden = true,
			defaultValue = "STANDARD",
			description = "Formatting of the tool output. The default is STANDARD (human readable). VSCODE is a machine-readable format that we use in the Melnevo Integration for VS Code (and the exact format can change in tool releases)."
	)
	public OutputFormat outputFormat = OutputFormat.STANDARD;
}
