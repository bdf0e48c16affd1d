package com.melnevo.ide.commons.model;

import java.nio.file.Path;

import org.solmerio.lib.commons.uniformpath.RelativeUniformPath;
import org.solmerio.lib.commons.uniformpath.UniformPathCompatibilityUtil;

/** Utility methods for {@link ResourceReference}s with a local path. */
public class ResourceReferenceUtils {

	/** Returns the folder that the relative path leads to from the given folder. */
	public static ResourceReference resolveFolder(ResourceReference folder, RelativeUniformPath relativePath) {
		Path path = folder.toPath().resolve(relativePath.toString()).normalize();
		return ResourceReference.forFolder(path.toUri());
	}

	/** Returns the path of the resource relative to the given root folder, e.g. "src/A.java" or "../b". */
	public static RelativeUniformPath computeRelativeUniformPath(ResourceReference root, ResourceReference resource) {
		Path relativePath = root.toPath().relativize(resource.toPath());
		return UniformPathCompatibilityUtil.convertRelative(relativePath.toString());
	}
}
