package com.melnevo.ide.commons.servers.services;

import com.melnevo.ide.commons.servers.NamedServerDetails;

import org.checkerframework.checker.nullness.qual.Nullable;

/** Manages the Melnevo servers known by name. */
public interface IMelnevoServerManager {

	/** Returns the details of the server with the given name, or null if there is none. */
	@Nullable
	NamedServerDetails getNamedServerDetails(String serverName);
}
