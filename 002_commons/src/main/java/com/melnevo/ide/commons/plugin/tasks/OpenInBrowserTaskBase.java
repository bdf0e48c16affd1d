package com.melnevo.ide.commons.plugin.tasks;

import com.melnevo.ide.commons.notification.ENotificationCause;
import com.melnevo.ide.commons.notification.impl.FailedOpenUrisNotification;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.services.IWebBrowserService;
import com.melnevo.ide.commons.plugin.services.TaskBase;

import java.net.URI;
import java.util.Collection;

/**
 * Base class of tasks which open URIs in the web browser. URIs that could not be opened are reported.
 */
public abstract class OpenInBrowserTaskBase extends TaskBase {

	protected final INotificationService notificationService;
	private final IWebBrowserService webBrowserService;

	protected OpenInBrowserTaskBase(IServiceRegistry serviceRegistry, String label) {
		super(label);
		notificationService = serviceRegistry.getService(INotificationService.class);
		webBrowserService = serviceRegistry.getService(IWebBrowserService.class);
	}

	/**
	 * Returns the URIs to open. Problems are reported by the implementation, which then returns fewer URIs.
	 */
	protected abstract Collection<URI> createUri();

	@Override
	public void start() {
		Collection<URI> failedUris = webBrowserService.openUris(createUri());
		if (!failedUris.isEmpty()) {
			notificationService.reportNotification(ENotificationCause.DIRECT,
					new FailedOpenUrisNotification(failedUris));
		}
	}
}
