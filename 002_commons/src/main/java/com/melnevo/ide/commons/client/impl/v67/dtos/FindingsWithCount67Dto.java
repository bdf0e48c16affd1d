package com.melnevo.ide.commons.client.impl.v67.dtos;

import java.util.ArrayList;
import java.util.List;

/**
 * Findings as answered by {@code GET api/v6.7/projects/{projectId}/findings/list/with-count}, e.g.
 * {@code {"findings": [...], "totalCount": 120}}, with each finding shaped as {@link Finding67Dto}.
 */
public class FindingsWithCount67Dto {

	/** The returned findings. */
	public List<Finding67Dto> findings = new ArrayList<>();

	/** The total number of findings, which may be more than returned. */
	public long totalCount;
}
