package com.melnevo.ide.commons.client.impl.v71;

import com.google.common.collect.ImmutableList;
import com.melnevo.ide.commons.client.IIdeServiceClient;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.impl.v67.Melnevo67IdeServiceClient;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.servers.AuthenticationInfo;
import com.melnevo.ide.commons.util.MelnevoVersion;
import com.melnevo.ide.commons.util.MelnevoVersionRange;

/**
 * This is the IDE client for Melnevo 7.1. It uses the same endpoints as {@link Melnevo67IdeServiceClient}, but expects the
 * server to support the V7.1 API.
 */
public class Melnevo71IdeServiceClient extends Melnevo67IdeServiceClient {

	private static final MelnevoVersion VERSION_7_1 = new MelnevoVersion(7, 1, 0);

	/**
	 * Factory for creating a Melnevo71IdeServiceClient.
	 *
	 * @throws NetworkExceptionBase if the server is unreachable or does not support the V7.1 API.
	 */
	public static IIdeServiceClient create(String melnevoServerUrl, AuthenticationInfo authenticationInfo,
			ImmutableList<String> userAgents, INotificationService notificationService) throws NetworkExceptionBase {
		MelnevoVersionRange serverSupportedApiVersions = queryServerSupportedApiVersions(melnevoServerUrl, authenticationInfo,
				userAgents, notificationService);
		return new Melnevo71IdeServiceClient(melnevoServerUrl, authenticationInfo, userAgents, serverSupportedApiVersions,
				notificationService);
	}

	private Melnevo71IdeServiceClient(String melnevoServerUrl, AuthenticationInfo authenticationInfo,
			ImmutableList<String> userAgents, MelnevoVersionRange serverSupportedApiVersions,
			INotificationService notificationService) throws NetworkExceptionBase {
		super(melnevoServerUrl, authenticationInfo, userAgents, serverSupportedApiVersions, false,
				notificationService);
	}

	@Override
	protected MelnevoVersion getUsedApiVersion() {
		return VERSION_7_1;
	}
}
