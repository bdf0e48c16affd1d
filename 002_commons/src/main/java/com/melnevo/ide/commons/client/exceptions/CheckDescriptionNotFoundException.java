package com.melnevo.ide.commons.client.exceptions;

/** Thrown when the Melnevo server does not know the requested finding type. */
public class CheckDescriptionNotFoundException extends ApiExceptionBase {

	public CheckDescriptionNotFoundException(String typeId) {
		super(String.format("No check description found for the finding type %s", typeId));
	}
}
