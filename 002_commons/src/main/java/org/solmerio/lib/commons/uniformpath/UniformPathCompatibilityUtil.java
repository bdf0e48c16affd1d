package org.solmerio.lib.commons.uniformpath;

import org.solmerio.engine.resource.util.UniformPathUtils;

/** Converts path strings, with slashes or backslashes, to uniform paths. */
public class UniformPathCompatibilityUtil {

	/** Converts the given path string to a {@link UniformPath}; leading and trailing separators are dropped. */
	public static UniformPath convert(String path) {
		return new UniformPath(UniformPathUtils.normalizeAllSeparators(path));
	}

	/** Converts the given path string to a {@link RelativeUniformPath}. */
	public static RelativeUniformPath convertRelative(String path) {
		return new RelativeUniformPath(UniformPathUtils.normalizeAllSeparators(path));
	}
}
