package com.melnevo.ide.commons.client.impl.v67.dtos;

/**
 * A version as the Melnevo 6.7 API gives it, e.g. {@code {"major": 6, "minor": 7, "patch": 0}}.
 */
public class MelnevoVersion67Dto {

	public int major;

	public int minor;

	public int patch;
}
