package com.melnevo.ide.commons.client.exceptions;

/** Thrown when the Melnevo server does not know the requested SAP system. */
public class SAPSystemNotFoundException extends ApiExceptionBase {

	public SAPSystemNotFoundException(String sapSystemId) {
		super(String.format("SAP system %s does not exist", sapSystemId));
	}
}
