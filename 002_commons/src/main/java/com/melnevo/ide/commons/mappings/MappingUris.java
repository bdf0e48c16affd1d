package com.melnevo.ide.commons.mappings;

import com.melnevo.ide.commons.client.Uris;
import com.melnevo.ide.commons.findings.IdeLineRange;
import com.melnevo.ide.commons.model.IdeCommit;
import com.melnevo.ide.commons.model.RemoteResourceReference;

import java.net.URI;

/** Creates the web addresses of remote resources on their Melnevo server. */
public class MappingUris {

	/** Returns the address of the resource's code page on its server, on the branch of the resource. */
	public static URI createUri(RemoteResourceReference remoteResource) {
		return createUri(remoteResource, IdeLineRange.unspecified());
	}

	/**
	 * Returns the address of the resource's code page on its server, on the branch of the resource, e.g.
	 * {@code http://host/code.html#project/src/A.java?t=main%3AHEAD&lines=3-5}. The lines are left out if the range
	 * is unspecified.
	 */
	public static URI createUri(RemoteResourceReference remoteResource, IdeLineRange lineRange) {
		String serverUrl = Uris.withTrailingSlash(remoteResource.getServerUrl().toString());
		String timestamp = Uris.asTimestampQueryParameter(IdeCommit.head(remoteResource.getBranch().orElse(null)));
		String uri = serverUrl + "code.html#" + Uris.encode(remoteResource.getMelnevoProject()) + "/"
				+ Uris.encode(remoteResource.getUniformPath().toString()).replace("%2F", "/") + "?t="
				+ Uris.encode(timestamp);
		if (lineRange.isSpecified()) {
			uri += "&lines=" + lineRange.getFirstLine() + "-" + lineRange.getLastLine();
		}
		return URI.create(uri);
	}
}
