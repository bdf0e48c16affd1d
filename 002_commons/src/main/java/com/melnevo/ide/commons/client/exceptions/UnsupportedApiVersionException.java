package com.melnevo.ide.commons.client.exceptions;

import com.melnevo.ide.commons.servers.EMelnevoServerState;
import com.melnevo.ide.commons.util.MelnevoVersion;
import com.melnevo.ide.commons.util.MelnevoVersionRange;

import java.net.URI;

/**
 * Thrown when a client is created for a Melnevo server whose supported API versions do not include the API version
 * the client uses.
 */
public class UnsupportedApiVersionException extends NetworkExceptionBase {

	public UnsupportedApiVersionException(URI serverUrl, MelnevoVersion usedApiVersion,
			MelnevoVersionRange serverSupportedApiVersions) {
		super(String.format("Melnevo server %s supports the API versions %s to %s, but not %s", serverUrl,
				serverSupportedApiVersions.getMinVersion(), serverSupportedApiVersions.getMaxVersion(),
				usedApiVersion), EMelnevoServerState.API_NOT_SUPPORTED);
	}
}
