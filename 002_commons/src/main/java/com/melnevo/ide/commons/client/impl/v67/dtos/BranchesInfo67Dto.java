package com.melnevo.ide.commons.client.impl.v67.dtos;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The branches of a project as answered by {@code GET api/v6.7/projects/{projectId}/branches}, e.g.
 * {@code {"liveBranches": ["main", "feature"]}}.
 */
public class BranchesInfo67Dto {

	/** The names of the branches that are not deleted. */
	@JsonProperty("liveBranches")
	private List<String> liveBranches = new ArrayList<>();

	public List<String> getLiveBranches() {
		return liveBranches;
	}
}
