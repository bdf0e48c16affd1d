package com.melnevo.ide.commons.findings;

import com.melnevo.ide.commons.model.RemoteResourceReference;

/**
 * A finding that can be identified on the Melnevo server, e.g. for flagging it.
 */
public interface IIdeIdentifiableFinding {

	/** The Melnevo finding id. */
	String getId();

	/** The resource on the server the finding lies in. */
	RemoteResourceReference getRemoteResource();
}
