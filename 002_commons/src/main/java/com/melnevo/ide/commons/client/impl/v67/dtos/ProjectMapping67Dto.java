package com.melnevo.ide.commons.client.impl.v67.dtos;

/**
 * A project mapping as answered by {@code POST api/v6.7/projects/{projectId}/auto-prefix-mappings}, which answers an
 * array of them, e.g. {@code [{"fullFilePath": "/home/me/proj/src/A.java", "projectId": "proj", "from": "src",
 * "to": "code/src"}]}.
 */
public class ProjectMapping67Dto {

	/** The local file the mapping was calculated for. */
	public String fullFilePath;

	/** The public id of the project. */
	public String projectId;

	/** The local path prefix. */
	public String from;

	/** The uniform path prefix on the server. */
	public String to;
}
