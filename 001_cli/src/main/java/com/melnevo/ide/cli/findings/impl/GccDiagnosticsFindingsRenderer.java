package com.melnevo.ide.cli.findings.impl;

import com.melnevo.ide.cli.findings.IFindingsRenderer;
import com.melnevo.ide.commons.findings.EAssessment;
import com.melnevo.ide.commons.findings.FindingUris;
import com.melnevo.ide.commons.findings.IdeFinding;
import com.melnevo.ide.commons.findings.IdeLineRange;
import com.melnevo.ide.commons.mappings.MappingUris;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Renders findings in a format that is inspired by the format used for GCC's diagnostic messages (errors, warnings,
 * etc.), which is
 *
 * <pre>
 * path/to/file:line:column: severity: message
 * </pre>
 *
 * As required for this format, the concrete column is set to 1.
 */
public class GccDiagnosticsFindingsRenderer implements IFindingsRenderer {

	private final boolean showLinks;
	private final PrintStream printStream;

	public GccDiagnosticsFindingsRenderer(boolean showLinks, PrintStream printStream) {
		this.showLinks = showLinks;
		this.printStream = printStream;
	}

	@Override
	public void render(Collection<IdeFinding> findings) throws IOException {
		// Sorted by file path, then line range, then assessment in reverse of its natural order,
		// then message, so the output is stable for identical input.
		findings.stream()
				// sort by path, line number, assessment, message
				.sorted(Comparator.comparing(GccDiagnosticsFindingsRenderer::getFindingPath)
						.thenComparing(IdeFinding::getPrimaryLineRange)
						.thenComparing(IdeFinding::getAssessment, Comparator.reverseOrder())
						.thenComparing(IdeFinding::getMessage))
				// render each finding to one or more lines
				.flatMap(this::formatFinding)
				// print them
				.forEach(printStream::println);
		// PrintStream never throws on write failure and only sets an internal flag, so the flag is
		// checked after all lines are printed to surface failures as the declared IOException.
		if (printStream.checkError()) {
			throw new IOException("I/O error occurred");
		}
	}

	private static Path getFindingPath(IdeFinding finding) {
		return finding.getLocalResource().toPath();
	}

	/** Formats the given finding as one or more lines as specified by GCC's format. */
	private Stream<String> formatFinding(IdeFinding finding) {
		Stream<String> lineForPrimaryLocation = Stream.of(formatPrimaryFindingLocation(finding,
				finding.getPrimaryLineRange()));
		// Secondary locations always follow their primary line, ordered by the natural order of
		// IdeLineRange.
		Stream<String> linesForSecondaryLocations = finding.getSecondaryLineRanges().stream()
				// sort by line number
				.sorted()
				.map(secondaryLineRange -> formatSecondaryFindingLocation(finding, secondaryLineRange));
		return Stream.concat(lineForPrimaryLocation, linesForSecondaryLocations);
	}

	private String formatPrimaryFindingLocation(IdeFinding finding, IdeLineRange primaryLineRange) {
		String location = formatLocation(getFindingPath(finding), primaryLineRange);
		// Only RED becomes "error"; every other assessment is reported as "warning".
		String severity = finding.getAssessment() == EAssessment.RED ? "error" : "warning";
		String message = finding.getMessage();
		String link = FindingUris.createUri(finding).toString();
		// With links, the message is left-aligned and padded to at least 80 characters so links
		// line up; longer messages are not cut. Without links, the extra link argument is ignored
		// by String.format.
		String pattern = showLinks ? "%s: %s: %-80s | (%s)" : "%s: %s: %s";
		return String.format(pattern, location, severity, message, link);
	}

	private String formatSecondaryFindingLocation(IdeFinding finding, IdeLineRange secondaryLineRange) {
		String location = formatLocation(getFindingPath(finding), secondaryLineRange);
		String severity = "note";
		// The "... " prefix and "note" severity mark this line as another location of the finding
		// above it.
		String message = "... " + finding.getMessage();
		String link = MappingUris.createUri(finding.getRemoteResource(), secondaryLineRange).toString();
		String pattern = showLinks ? "%s: %s: %-80s | (%s)" : "%s: %s: %s";
		return String.format(pattern, location, severity, message, link);
	}

	private String formatLocation(Path path, IdeLineRange lineRange) {
		// The column is always 1 because only line ranges are known, but the format requires a
		// column.
		return String.format("%s:%d:%d", path, lineRange.getFirstLine(), 1);
	}
}
