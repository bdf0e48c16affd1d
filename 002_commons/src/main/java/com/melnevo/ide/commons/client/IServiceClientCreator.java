package com.melnevo.ide.commons.client;

import com.google.common.collect.ImmutableList;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.servers.AuthenticationInfo;

/**
 * Creates a {@link IIdeServiceClient} for a Melnevo server, e.g. the {@code create} method of a client
 * implementation.
 */
@FunctionalInterface
public interface IServiceClientCreator {

	/**
	 * Creates the client for the server at the given URL.
	 *
	 * @throws NetworkExceptionBase if the server cannot be reached or does not support the client's API version.
	 */
	IIdeServiceClient create(String melnevoServerUrl, AuthenticationInfo authenticationInfo,
			ImmutableList<String> userAgents, INotificationService notificationService) throws NetworkExceptionBase;
}
