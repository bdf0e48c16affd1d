package com.melnevo.ide.commons.servers.services.impl;

import com.melnevo.ide.commons.servers.EMelnevoServerState;
import com.melnevo.ide.commons.servers.NamedServerDetails;
import com.melnevo.ide.commons.servers.services.IServerStateBroadcastService;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Implementation of {@link IServerStateBroadcastService} that keeps the states in memory, by server URL. */
public class ServerStateBroadcastService implements IServerStateBroadcastService {

	private static final Logger LOGGER = LogManager.getLogger(ServerStateBroadcastService.class);

	private final Map<String, EMelnevoServerState> serverStates = new ConcurrentHashMap<>();

	@Override
	public Optional<EMelnevoServerState> getServerState(NamedServerDetails server) {
		return Optional.ofNullable(serverStates.get(server.getUrl()));
	}

	@Override
	public void updateServerState(NamedServerDetails server, EMelnevoServerState state) {
		EMelnevoServerState previousState = serverStates.put(server.getUrl(), state);
		if (previousState != state) {
			LOGGER.debug("State of server {} changed from {} to {}.", server.getUrl(), previousState, state);
		}
	}
}
