package com.melnevo.ide.commons.model;

import com.melnevo.ide.commons.lang.IdeToStringHelpers;

/** A simple mapping between eclipse project name and project in Melnevo. */
public class ProjectMapping {

	/**
	 * The identity of the {@link com.melnevo.ide.commons.model.ResourceReference} is encoded as a
	 * {@link java.nio.file.Path#toString()} in the {@code fullFilePath} field. Note that this format is not uniform
	 * across operating systems. Windows uses the backslash '\' as path delimiter, whereas Unix-like systems use the
	 * forward slash '/'.
	 */
	public final String fullFilePath;
	public final String projectId;
	/**
	 * The local prefix. PrefixMapping strips its trailing slashes.
	 */
	public final String from;
	/**
	 * The remote prefix. PrefixMapping strips its trailing slashes.
	 */
	public final String to;

	public ProjectMapping(String fullFilePath, String projectId, String from, String to) {
		this.fullFilePath = fullFilePath;
		this.projectId = projectId;
		this.from = from;
		this.to = to;
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
