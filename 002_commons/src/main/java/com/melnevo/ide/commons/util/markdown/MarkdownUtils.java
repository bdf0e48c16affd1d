package com.melnevo.ide.commons.util.markdown;

import org.commonmark.node.Visitor;
import org.commonmark.parser.Parser;

/** Utility methods for Markdown texts, e.g. finding messages. */
public class MarkdownUtils {

	private static final Parser PARSER = Parser.builder().build();

	/** Parses the given Markdown text and lets the visitor visit its document node. */
	public static void visitMarkdown(String markdown, Visitor visitor) {
		PARSER.parse(markdown).accept(visitor);
	}
}
