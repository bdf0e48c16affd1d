/*
 * Collects two picocli flags and, once options are parsed, turns them and the chosen output format
 * into a findings renderer. The stream choice applies to both renderers, while the link flag only
 * reaches the GCC-style text renderer.
 */
package com.melnevo.ide.cli.findings.options;

import com.melnevo.ide.cli.findings.IFindingsRenderer;
import com.melnevo.ide.cli.findings.TsDevPreCommitResultJsonRenderer;
import com.melnevo.ide.cli.findings.impl.GccDiagnosticsFindingsRenderer;

import java.io.PrintStream;

import picocli.CommandLine;

public class FindingOutputOptions {

	private boolean findingsToStderr = false;
	private boolean showLinksToFindings = false;

	@CommandLine.Option(names = "--findings-to-stderr", description = "When this option is set, any finding will be logged to stderr instead of stdout.")
	public void setFindingsToStderr(boolean findingsToStderr) {
		this.findingsToStderr = findingsToStderr;
	}

	@CommandLine.Option(names = "--show-links-to-findings", description = "Show a link to the corresponding finding in Melnevo alongside the finding's message.")
	public void setShowLinksToFindings(boolean showLinksToFindings) {
		this.showLinksToFindings = showLinksToFindings;
	}

	public IFindingsRenderer getFindingsRenderer(OutputFormatOptions outputFormatOptions) {
		// Both flags start as false, so without --findings-to-stderr findings are printed to
		// stdout.
		PrintStream printStream = findingsToStderr ? System.err : System.out;
		// INTERNAL_VSCODE selects the JSON renderer; any other format, which here can only be
		// STANDARD, gets the GCC-style text renderer.
		if (outputFormatOptions.outputFormat == OutputFormatOptions.OutputFormat.INTERNAL_VSCODE) {
			return new TsDevPreCommitResultJsonRenderer(printStream);
		} else {
			return new GccDiagnosticsFindingsRenderer(showLinksToFindings, printStream);
		}
	}
}
