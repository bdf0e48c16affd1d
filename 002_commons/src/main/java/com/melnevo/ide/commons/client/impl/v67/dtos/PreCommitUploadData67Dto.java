package com.melnevo.ide.commons.client.impl.v67.dtos;

import com.melnevo.ide.commons.findings.IdePreCommitUploadData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The changes uploaded for a pre-commit analysis. Only the map of uniform paths to their new content is sent, as
 * body of {@code PUT api/v6.7/projects/{projectId}/pre-commit3}, e.g. {@code {"src/A.java": "class A {}"}}.
 */
public class PreCommitUploadData67Dto {

	/** Uniform path -> content of the file. */
	public final Map<String, String> uniformPathToContentMap = new HashMap<>();

	/** Uniform paths of the deleted files. */
	public final Set<String> deletedUniformPaths = new HashSet<>();

	/** Converts the given upload data. */
	public static PreCommitUploadData67Dto convertFrom(IdePreCommitUploadData uploadData) {
		PreCommitUploadData67Dto dto = new PreCommitUploadData67Dto();
		dto.uniformPathToContentMap.putAll(uploadData.uniformPathToContentMap);
		dto.deletedUniformPaths.addAll(uploadData.deletedUniformPaths);
		return dto;
	}
}
