package com.melnevo.ide.commons.client.exceptions;

/** Thrown when the Melnevo server does not know the requested project. */
public class ProjectNotFoundException extends ApiExceptionBase {

	public ProjectNotFoundException(String projectId) {
		super(String.format("Project %s does not exist", projectId));
	}
}
