package com.melnevo.ide.commons.servers.services;

import com.melnevo.ide.commons.plugin.IPluginService;
import com.melnevo.ide.commons.servers.EMelnevoServerState;
import com.melnevo.ide.commons.servers.NamedServerDetails;

import java.util.Optional;

/** Keeps the last known state of each Melnevo server. */
public interface IServerStateBroadcastService extends IPluginService {

	/** Returns the last known state of the given server, or empty if none is known yet. */
	Optional<EMelnevoServerState> getServerState(NamedServerDetails server);

	/** Records the new state of the given server. */
	void updateServerState(NamedServerDetails server, EMelnevoServerState state);
}
