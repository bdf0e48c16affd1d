package org.solmerio.lib.commons.uniformpath;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * A normalized relative path with '/' as separator, to be resolved against a {@link UniformPath}. It may start with
 * ".." segments; all other ".." and "." segments are resolved.
 */
public final class RelativeUniformPath {

	private final ImmutableList<String> segments;

	/* package */ RelativeUniformPath(String path) {
		List<String> normalized = new ArrayList<>();
		for (String segment : Splitter.on('/').omitEmptyStrings().split(path)) {
			if (".".equals(segment)) {
				continue;
			}
			if ("..".equals(segment) && !normalized.isEmpty() && !"..".equals(normalized.get(normalized.size() - 1))) {
				normalized.remove(normalized.size() - 1);
			} else {
				normalized.add(segment);
			}
		}
		this.segments = ImmutableList.copyOf(normalized);
	}

	/** The segments of this path; only leading ones may be "..". */
	/* package */ ImmutableList<String> getSegments() {
		return segments;
	}

	@Override
	public String toString() {
		return Joiner.on('/').join(segments);
	}
}
