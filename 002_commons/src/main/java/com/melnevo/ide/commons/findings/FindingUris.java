package com.melnevo.ide.commons.findings;

import com.melnevo.ide.commons.client.Uris;
import com.melnevo.ide.commons.model.IdeCommit;
import com.melnevo.ide.commons.model.RemoteResourceReference;

import java.net.URI;

/**
 * Creates the web addresses of findings on their Melnevo server.
 */
public class FindingUris {

	/**
	 * Returns the address of the finding's detail page on its server, on the branch of its remote resource, e.g.
	 * {@code http://host/findings.html#details/project/?id=ABC&t=main%3AHEAD}.
	 */
	public static URI createUri(IdeFinding finding) {
		RemoteResourceReference remoteResource = finding.getRemoteResource();
		String serverUrl = Uris.withTrailingSlash(remoteResource.getServerUrl().toString());
		String timestamp = Uris.asTimestampQueryParameter(IdeCommit.head(remoteResource.getBranch().orElse(null)));
		return URI.create(serverUrl + "findings.html#details/" + Uris.encode(remoteResource.getMelnevoProject())
				+ "/?id=" + Uris.encode(finding.getId()) + "&t=" + Uris.encode(timestamp));
	}
}
