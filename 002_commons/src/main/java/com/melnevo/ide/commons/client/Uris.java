package com.melnevo.ide.commons.client;

import com.melnevo.ide.commons.model.IdeCommit;

/**
 * Builds parts of the URIs used for requests to a Melnevo server.
 */
public class Uris {

	/** The timestamp of a commit that stands for the head of its branch. */
	private static final String HEAD = "HEAD";

	/**
	 * Returns the commit as the value of the {@code t} query parameter: {@code branch:timestamp}, or
	 * {@code branch:HEAD} for a head commit. Without a branch only the timestamp (or {@code HEAD}) is given.
	 */
	public static String asTimestampQueryParameter(IdeCommit commit) {
		String timestamp;
		if (commit.getTimestamp() == Long.MAX_VALUE) {
			timestamp = HEAD;
		} else {
			timestamp = String.valueOf(commit.getTimestamp());
		}
		return commit.getBranchName().map(branch -> branch + ":" + timestamp).orElse(timestamp);
	}
}
