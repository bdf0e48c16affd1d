/*
 * Resolves one local resource to a browser URI. It finds the branch checked out for the resource,
 * maps the resource and branch through the mapping service, and, if the flag is set, moves the
 * result onto the pre-commit branch using stored server credentials before building a URI with the
 * line range. createUri is the only override of OpenInBrowserTaskBase. A failure is reported
 * through notificationService and gives an empty collection instead of an exception.
 */
package com.melnevo.ide.commons.mappings.tasks;

import com.melnevo.ide.commons.findings.IdeLineRange;
import com.melnevo.ide.commons.mappings.MappingUris;
import com.melnevo.ide.commons.mappings.ResourceMappingResult;
import com.melnevo.ide.commons.mappings.services.IResourceMappingService;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.model.VcsResourceReference;
import com.melnevo.ide.commons.notification.ENotificationCause;
import com.melnevo.ide.commons.notification.Notifications;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.tasks.OpenInBrowserTaskBase;
import com.melnevo.ide.commons.precommit.PreCommitUtils;
import com.melnevo.ide.commons.servers.AuthenticationInfo;
import com.melnevo.ide.commons.servers.services.IServerCredentialsManager;
import com.melnevo.ide.commons.vcs.CheckoutUtils;
import com.melnevo.ide.commons.vcs.services.ICheckoutFactory;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

/**
 * This task maps the given resource to the remote resource. It then opens a uri to the platform at the resource, if
 * the mapping was successful. A notification is displayed if the mapping failed.
 */
public class OpenResourceInBrowserTask extends OpenInBrowserTaskBase {

	private final ICheckoutFactory checkoutFactory;
	private final IResourceMappingService mappingService;
	private final ResourceReference resource;
	private final IServerCredentialsManager credentialsManager;
	private final IdeLineRange lineRange;
	/**
	 * When true, createUri looks up credentials for the mapped server and rewrites the remote
	 * reference onto the pre-commit branch; it also decides whether credentialsManager is fetched
	 * at all.
	 */
	private final boolean openOnPreCommitBranch;

	public OpenResourceInBrowserTask(IServiceRegistry serviceRegistry, ResourceReference resource, IdeLineRange lineRange, boolean openOnPreCommitBranch) {
		super(serviceRegistry, "Opening resource in browser");
		this.resource = Objects.requireNonNull(resource);
		this.lineRange = Objects.requireNonNull(lineRange);
		this.openOnPreCommitBranch = openOnPreCommitBranch;
		checkoutFactory = serviceRegistry.getService(ICheckoutFactory.class);
		mappingService = serviceRegistry.getService(IResourceMappingService.class);
		// credentialsManager stays null when the flag is false, and createUri reads it only inside
		// the matching if, so the two checks must stay in step.
		if (openOnPreCommitBranch) {
			credentialsManager = serviceRegistry.getService(IServerCredentialsManager.class);
		} else {
			credentialsManager = null;
		}
	}

	/**
	 * Convenience form with an unspecified line range and no pre-commit branch, so
	 * credentialsManager is null.
	 */
	public OpenResourceInBrowserTask(IServiceRegistry serviceRegistry, ResourceReference resource) {
		this(serviceRegistry, resource, IdeLineRange.unspecified(), false);
	}

	@Override
	protected Collection<URI> createUri() {
		// A resource with no detectable checkout gets a null branch, which is passed into
		// VcsResourceReference as is.
		String branchName = CheckoutUtils.getCheckedOutBranch(checkoutFactory, resource).orElse(null);
		ResourceMappingResult mappingResult =
				mappingService.map(new VcsResourceReference(resource, branchName));
		// A failed mapping is shown to the user with its failure detail, and an empty list is
		// returned rather than a URI.
		if (!mappingResult.isSuccessful()) {
			notificationService.reportNotification(ENotificationCause.DIRECT,
					Notifications.mappingProblem(resource, mappingResult.getMappingFailure()));
			return Collections.emptyList();
		}

		RemoteResourceReference remoteResource = mappingResult.getRemoteResource();
		if (openOnPreCommitBranch) {
			URI serverUrl = mappingResult.getServerUrl();
			// Credentials are keyed by the server URL of the mapping result; if none are stored, a
			// serverUrlNotFound notification is sent and nothing is returned.
			AuthenticationInfo info = credentialsManager.getAuthenticationInfo(serverUrl).orElse(null);
			if (info == null) {
				notificationService.reportNotification(ENotificationCause.DIRECT,
						Notifications.serverUrlNotFound(serverUrl));
				return Collections.emptyList();
			}
			remoteResource = PreCommitUtils.onPrecommitBranch(remoteResource, info);
		}
		// On success the result holds exactly one URI, with lineRange passed through unchanged.
		return Collections.singleton(MappingUris.createUri(remoteResource, lineRange));
	}

}
