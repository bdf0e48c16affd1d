package com.melnevo.ide.commons.client;

import com.melnevo.ide.commons.model.IdeCommit;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Builds parts of the URIs of a Melnevo server, for requests and for its web pages.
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

	/** Returns the server URL ending in a slash, so that paths can be appended to it. */
	public static String withTrailingSlash(String serverUrl) {
		if (serverUrl.endsWith("/")) {
			return serverUrl;
		}
		return serverUrl + "/";
	}

	/** Encodes the value as part of a URI, with spaces as {@code %20}. */
	public static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
