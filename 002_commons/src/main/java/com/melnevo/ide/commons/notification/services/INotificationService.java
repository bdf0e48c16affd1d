package com.melnevo.ide.commons.notification.services;

import com.melnevo.ide.commons.notification.ENotificationCause;
import com.melnevo.ide.commons.notification.INotification;
import com.melnevo.ide.commons.plugin.IPluginService;

import java.util.Collection;

/**
 * Service which shows notifications to the user.
 */
public interface INotificationService extends IPluginService {

	/**
	 * Reports the given notification.
	 */
	void reportNotification(ENotificationCause cause, INotification<?> notification);

	/**
	 * Reports all given notifications.
	 */
	void reportNotifications(ENotificationCause cause, Collection<? extends INotification<?>> notifications);
}
