package com.melnevo.ide.commons.findings;

import java.net.URI;

/**
 * The description of a check (finding type) as given by a Melnevo server.
 */
public class IdeCheckDescription {

	/** The name of the check. */
	public final String checkName;

	/** The description of the check. */
	public final String description;

	/** The server the description comes from. */
	public final URI serverUrl;

	public IdeCheckDescription(String checkName, String description, URI serverUrl) {
		this.checkName = checkName;
		this.description = description;
		this.serverUrl = serverUrl;
	}
}
