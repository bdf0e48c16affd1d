package org.solmerio.engine.resource.util;

import java.util.regex.Pattern;

/** Utility methods for uniform path strings. */
public class UniformPathUtils {

	/** One or more slashes or backslashes. */
	private static final Pattern SEPARATORS = Pattern.compile("[/\\\\]+");

	/** Replaces all backslashes by slashes and folds repeated separators into one slash. */
	public static String normalizeAllSeparators(String path) {
		return SEPARATORS.matcher(path).replaceAll("/");
	}

	/** Joins the given paths with single slashes, e.g. "src/" and "/a/B.java" give "src/a/B.java". */
	public static String concatenate(String... paths) {
		return normalizeAllSeparators(String.join("/", paths));
	}
}
