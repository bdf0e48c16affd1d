/*
 * Turns a collection of findings into JSON on a given print stream. render sorts the findings,
 * maps each one to a flat export object whose message has its markdown stripped and which carries
 * a file URI and a finding link, serializes the list in one call and prints it. Because a
 * PrintStream never throws on write, render checks the stream's error flag afterwards and reports
 * a failed write as an IOException. The nested export class exists only to fix the JSON key names
 * and field set.
 */
package com.melnevo.ide.cli.findings;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.ide.commons.findings.EAssessment;
import com.melnevo.ide.commons.findings.FindingUris;
import com.melnevo.ide.commons.findings.IdeFinding;
import com.melnevo.ide.commons.findings.IdeLineRange;
import com.melnevo.ide.commons.util.JsonUtils;
import com.melnevo.ide.commons.util.markdown.MarkdownUtils;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.commonmark.node.AbstractVisitor;
import org.commonmark.node.Code;
import org.commonmark.node.Link;
import org.commonmark.node.Text;

/**
 * Renders the findings as JSON for further processing.
 */
public class TsDevPreCommitResultJsonRenderer implements IFindingsRenderer {

	/**
	 * Destination for the JSON; write failures are only visible through checkError, not as
	 * exceptions.
	 */
	private final PrintStream printStream;

	/**
	 * Constructor.
	 *
	 * @param printStream to output the findings to
	 */
	public TsDevPreCommitResultJsonRenderer(PrintStream printStream) {
		this.printStream = printStream;
	}

	@Override
	public void render(Collection<IdeFinding> findings) throws IOException {
		// Sorts by path, then primary line range, then the raw message, so the output order does
		// not depend on the input collection.
		List<IdeFinding> ideFindings = findings.stream()
				.sorted(Comparator
						.comparing(TsDevPreCommitResultJsonRenderer::getFindingPath)
						.thenComparing(IdeFinding::getPrimaryLineRange)
						.thenComparing(IdeFinding::getMessage))
				.toList();
		// Conversion runs after sorting, so the export list keeps the sorted order.
		List<MelnevoDevFindingExport> exportFindings = buildFindingExportObjects(ideFindings);
		String json = JsonUtils.serialize(exportFindings);
		printStream.println(json);
		// PrintStream swallows IOExceptions and only sets an internal flag; checkError flushes and
		// reports that flag, which turns a failed print into the declared IOException.
		if (printStream.checkError()) {
			throw new IOException("I/O error occurred");
		}
	}

	/**
	 * Primary sort key: the finding's local file as a Path, so ordering follows Path's natural
	 * comparison before line range and message break ties.
	 */
	private static Path getFindingPath(IdeFinding finding) {
		return finding.getLocalResource().toPath();
	}

	private static List<MelnevoDevFindingExport> buildFindingExportObjects(List<IdeFinding> findings) {
		List<MelnevoDevFindingExport> exportRepresentations = new ArrayList<>();

		for (IdeFinding finding : findings) {
			String messageWithoutMarkdown = removeMarkdown(finding.getMessage());
			// Each finding also gets a link built by FindingUris, exported as its string form.
			String link = FindingUris.createUri(finding).toString();
			// An absent flagging branch becomes null, which the nullable field accepts, and the
			// local resource is exported as its file URI string rather than a path.
			var findingExport = new MelnevoDevFindingExport(
					finding.getId(),
					finding.getAssessment(),
					messageWithoutMarkdown,
					finding.getGroup(),
					finding.getCategory(),
					finding.getTypeId(),
					finding.getPrimaryLineRange(),
					finding.getFindingFlaggingBranch().orElse(null),
					finding.getLocalResource().toUri().toString(),
					link
			);
			exportRepresentations.add(findingExport);
		}

		return exportRepresentations;
	}

	/**
	 * Rebuilds plain text by walking the parsed markdown: code spans and text keep their literal
	 * content, a link contributes only its destination and not its label, and other nodes add
	 * nothing themselves while their children are still visited by AbstractVisitor's default. For
	 * example "Use `foo` or [docs](target)" becomes "Use foo or target".
	 */
	private static String removeMarkdown(String markdownMessage) {
		StringBuilder stringBuilder = new StringBuilder();
		MarkdownUtils.visitMarkdown(markdownMessage, new AbstractVisitor() {
			@Override
			public void visit(Code code) {
				stringBuilder.append(code.getLiteral());
			}

			@Override
			public void visit(Text text) {
				stringBuilder.append(text.getLiteral());
			}

			@Override
			public void visit(Link link) {
				stringBuilder.append(link.getDestination());
			}
		});
		return stringBuilder.toString();
	}

	/**
	 * POJO used for export, contains the same information as a finding but drops some information, such as the
	 * markdown style used in the message.
	 */
	static class MelnevoDevFindingExport {

		/**
		 * JSON key names for the export; changing any of them changes the keys in the emitted
		 * output.
		 */
		private static final String ID_PROPERTY = "id";
		private static final String ASSESSMENT_PROPERTY = "assessment";
		private static final String MESSAGE_PROPERTY = "message";
		private static final String GROUP_PROPERTY = "group";
		private static final String CATEGORY_PROPERTY = "category";
		private static final String TYPE_ID_PROPERTY = "typeId";
		private static final String PRIMARY_LINE_RANGE_PROPERTY = "primaryLineRange";
		private static final String FINDING_FLAGGING_BRANCH = "findingFlaggingBranch";
		private static final String LOCAL_RESOURCE_PROPERTY = "localResourceUri";
		private static final String FINDING_URL = "findingURL";

		@JsonProperty(ID_PROPERTY)
		private final String id;

		@JsonProperty(ASSESSMENT_PROPERTY)
		private final EAssessment assessment;

		@JsonProperty(MESSAGE_PROPERTY)
		private final String message;

		@JsonProperty(GROUP_PROPERTY)
		private final String group;

		@JsonProperty(CATEGORY_PROPERTY)
		private final String category;

		@JsonProperty(TYPE_ID_PROPERTY)
		private final String typeId;

		@JsonProperty(PRIMARY_LINE_RANGE_PROPERTY)
		private final IdeLineRange primaryLineRange;

		@JsonProperty(FINDING_FLAGGING_BRANCH)
		private final @Nullable String findingFlaggingBranch;

		@JsonProperty(LOCAL_RESOURCE_PROPERTY)
		private final String localResourceURI;

		@JsonProperty(FINDING_URL)
		private final String findingUrl;

		/**
		 * Private, so within this file only buildFindingExportObjects creates instances; arguments
		 * are stored as given.
		 */
		private MelnevoDevFindingExport(String id, EAssessment assessment, String message, String group,
										  String category, String typeId, IdeLineRange primaryLineRange,
										  @Nullable String findingFlaggingBranch, String localResourceURI,
										  String findingUrl) {
			this.id = id;
			this.assessment = assessment;
			this.message = message;
			this.group = group;
			this.category = category;
			this.typeId = typeId;
			this.primaryLineRange = primaryLineRange;
			this.findingFlaggingBranch = findingFlaggingBranch;
			this.localResourceURI = localResourceURI;
			this.findingUrl = findingUrl;
		}
	}
}
