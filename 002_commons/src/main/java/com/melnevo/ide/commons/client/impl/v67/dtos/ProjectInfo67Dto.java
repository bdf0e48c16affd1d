package com.melnevo.ide.commons.client.impl.v67.dtos;

/**
 * A project as listed by {@code GET api/v6.7/projects}, which answers an array of them, e.g.
 * {@code [{"id": "my-project"}]}.
 */
public class ProjectInfo67Dto {

	/** The public id of the project. */
	public String id;
}
