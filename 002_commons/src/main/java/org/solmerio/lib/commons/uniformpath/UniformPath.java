package org.solmerio.lib.commons.uniformpath;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.List;

/**
 * A normalized path inside a project, with '/' as separator and without leading or trailing slashes. The empty path
 * denotes the project root. Jackson reads and writes it as its string.
 */
public final class UniformPath {

	private static final Splitter SPLITTER = Splitter.on('/').omitEmptyStrings();

	private final String path;

	/** Creates the path from a string with '/' separators. Empty and "." segments are dropped. */
	/* package */ UniformPath(String path) {
		List<String> segments = new ArrayList<>(SPLITTER.splitToList(path));
		segments.removeIf("."::equals);
		this.path = Joiner.on('/').join(segments);
	}

	@JsonCreator
	private static UniformPath fromJson(String path) {
		return UniformPathCompatibilityUtil.convert(path);
	}

	/**
	 * Resolves the relative path against this path. Each ".." segment removes the last segment.
	 *
	 * @throws IllegalArgumentException if the relative path leads above the project root.
	 */
	public UniformPath resolve(RelativeUniformPath relativePath) {
		List<String> segments = new ArrayList<>(SPLITTER.splitToList(path));
		for (String segment : relativePath.getSegments()) {
			if (!"..".equals(segment)) {
				segments.add(segment);
			} else if (segments.isEmpty()) {
				throw new IllegalArgumentException(relativePath + " leads outside of " + this);
			} else {
				segments.remove(segments.size() - 1);
			}
		}
		return new UniformPath(Joiner.on('/').join(segments));
	}

	/**
	 * Whether this path denotes code. Other paths, e.g. of architectures or tests, start with a segment enclosed in
	 * dashes, like "-architectures-".
	 */
	public boolean isCodePath() {
		String firstSegment = path.split("/", 2)[0];
		return !(firstSegment.length() > 1 && firstSegment.startsWith("-") && firstSegment.endsWith("-"));
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof UniformPath && path.equals(((UniformPath) other).path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	@JsonValue
	@Override
	public String toString() {
		return path;
	}
}
