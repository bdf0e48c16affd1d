package com.melnevo.ide.commons.client.exceptions;

/** Thrown when the Melnevo server does not know the requested branch. */
public class BranchNotFoundException extends ApiExceptionBase {

	public BranchNotFoundException(String branchName) {
		super(String.format("Branch %s does not exist", branchName));
	}
}
