package com.melnevo.ide.commons.util;

import com.melnevo.ide.commons.servers.AuthenticationInfo;
import com.melnevo.ide.commons.servers.CredentialsUrl;

/** Utility methods for {@link CredentialsUrl}s. */
public class CredentialsUrlUtils {

	/**
	 * Returns the user name and access key of the given URL as authentication info. Missing parts are null.
	 * Certificates are checked as usual.
	 */
	public static AuthenticationInfo toAuthenticationInfo(CredentialsUrl credentialsUrl) {
		return new AuthenticationInfo(credentialsUrl.getUsername().orElse(null),
				credentialsUrl.getAccessKey().orElse(null), false);
	}
}
