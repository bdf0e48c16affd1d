package com.melnevo.ide.commons.client.impl.v67.dtos;

/**
 * The description of a finding type (check) as answered by
 * {@code POST api/v6.7/projects/{projectId}/finding-type-descriptors}, which answers an array of them for the
 * requested type ids, e.g. {@code [{"checkName": "Naming", "description": "Names must ..."}]}.
 */
public class FindingTypeDescription67Dto {

	/** The name of the check that creates findings of this type. */
	public String checkName;

	/** The description of the check, in Markdown. */
	public String description;
}
