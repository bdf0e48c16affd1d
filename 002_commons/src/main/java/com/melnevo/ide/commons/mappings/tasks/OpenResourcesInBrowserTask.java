/*
 * Builds browser URIs for a batch of local resources. createUri walks the resources in order: it
 * finds each one's checked-out branch, maps it, optionally shifts it onto the pre-commit branch,
 * and adds one URI per resource that gets through. A resource that fails is reported through
 * notificationService and skipped, so the result can be shorter than the input or empty, and one
 * failure does not stop the rest. The URIs carry no line range. credentialsManager is set only
 * when the pre-commit flag is true, and the pre-commit helper is called only under that flag.
 */
package com.melnevo.ide.commons.mappings.tasks;

import com.google.common.collect.ImmutableCollection;
import com.melnevo.ide.commons.client.services.IMelnevoConnectorService;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;

public class OpenResourcesInBrowserTask extends OpenInBrowserTaskBase {

	private final ImmutableCollection<ResourceReference> resources;
	protected final IMelnevoConnectorService connectorService;
	private final boolean openOnPreCommitBranch;
	private final ICheckoutFactory checkoutFactory;
	private final IResourceMappingService mappingService;
	private final IServerCredentialsManager credentialsManager;

	public OpenResourcesInBrowserTask(IServiceRegistry serviceRegistry, ImmutableCollection<ResourceReference> resources, boolean openOnPreCommitBranch) {
		super(serviceRegistry, "Opening resources in browser");
		// Stored as given; its iteration order sets the order of the returned URIs.
		this.resources = resources;
		this.openOnPreCommitBranch = openOnPreCommitBranch;
		checkoutFactory = serviceRegistry.getService(ICheckoutFactory.class);
		mappingService = serviceRegistry.getService(IResourceMappingService.class);
		connectorService = serviceRegistry.getService(IMelnevoConnectorService.class);
		// Left null when the flag is false; mapRemoteResourceToPrecommitBranch reads it, so that
		// method must only run under the flag.
		if (openOnPreCommitBranch) {
			credentialsManager = serviceRegistry.getService(IServerCredentialsManager.class);
		} else {
			credentialsManager = null;
		}
	}

	@Override
	protected Collection<URI> createUri() {
		// Filled in resource order; two equal resources that map the same way each add their own
		// URI.
		Collection<URI> uris = new ArrayList<>();

		for (ResourceReference resource : resources) {
			String branch = CheckoutUtils.getCheckedOutBranch(checkoutFactory, resource).orElse(null);
			ResourceMappingResult mappingResult = mappingService.map(new VcsResourceReference(resource, branch));
			if (!mappingResult.isSuccessful()) {
				notificationService.reportNotification(ENotificationCause.DIRECT,
						Notifications.mappingProblem(resource, mappingResult.getMappingFailure()));
				// Skips only this resource, and the loop goes on with the next one.
				continue;
			}
			RemoteResourceReference remoteResource = mappingResult.getRemoteResource();
			if (openOnPreCommitBranch) {
				// An empty Optional means the credentials lookup failed and its notification was
				// already sent, so the resource is skipped without a second message.
				Optional<RemoteResourceReference> remoteResourceOnPrecommit = mapRemoteResourceToPrecommitBranch(mappingResult);
				if (!remoteResourceOnPrecommit.isPresent()) {
					continue;
				}
				remoteResource = remoteResourceOnPrecommit.get();
			}
			// The overload without a line range is used here, unlike the single-resource task.
			uris.add(MappingUris.createUri(remoteResource));
		}

		return uris;
	}

	/**
	 * Precondition: openOnPreCommitBranch is true, because credentialsManager is null otherwise.
	 * Looks up credentials by the result's server URL; if they are missing, it notifies and
	 * returns empty, and otherwise it returns the mapped resource moved onto the pre-commit
	 * branch.
	 */
	private Optional<RemoteResourceReference> mapRemoteResourceToPrecommitBranch(
			ResourceMappingResult mappingResult) {
		URI serverUrl = mappingResult.getServerUrl();
		AuthenticationInfo info = credentialsManager.getAuthenticationInfo(serverUrl).orElse(null);
		if (info == null) {
			notificationService.reportNotification(ENotificationCause.DIRECT,
					Notifications.serverUrlNotFound(serverUrl));
			return Optional.empty();
		}

		RemoteResourceReference remoteResource = mappingResult.getRemoteResource();
		return Optional.of(PreCommitUtils.onPrecommitBranch(remoteResource, info));
	}

}
