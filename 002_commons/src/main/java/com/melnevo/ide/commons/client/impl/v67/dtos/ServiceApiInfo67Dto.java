package com.melnevo.ide.commons.client.impl.v67.dtos;

/**
 * The API versions a Melnevo server supports, as answered by {@code GET api/v6.7/version}, e.g.
 * {@code {"minApiVersion": {"major": 6, "minor": 7, "patch": 0}, "maxApiVersion": {"major": 9, "minor": 2,
 * "patch": 0}}}. The highest API version is the server's version.
 */
public class ServiceApiInfo67Dto {

	/** The lowest API version the server supports. */
	public MelnevoVersion67Dto minApiVersion;

	/** The highest API version the server supports. */
	public MelnevoVersion67Dto maxApiVersion;
}
