package com.melnevo.ide.commons.findings;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.solmerio.lib.commons.uniformpath.UniformPath;

/**
 * Helper class to be used for uploading pre commit findings data
 */
public class IdePreCommitUploadData {

	/** Map in the following format: Uniform path -> pre commit content */
	public final Map<String, String> uniformPathToContentMap = new HashMap<>();

	/** Deleted paths as uniform path */
	public final Set<String> deletedUniformPaths = new HashSet<>();

	/**
	 * Keys are converted with toString(). If two UniformPaths give the same string, the later
	 * entry, in the source map's iteration order, overwrites the earlier.
	 */
	public IdePreCommitUploadData(Map<UniformPath, String> uniformPathToContentMap,
			Collection<UniformPath> deletedUniformPaths) {
		for (Map.Entry<UniformPath, String> entry : uniformPathToContentMap.entrySet()) {
			UniformPath uniformPath = entry.getKey();
			String content = entry.getValue();

			this.uniformPathToContentMap.put(uniformPath.toString(), content);
		}

		for (UniformPath uniformPath : deletedUniformPaths) {
			this.deletedUniformPaths.add(uniformPath.toString());
		}
	}
}
