package com.melnevo.ide.cli.notification.services;

import com.melnevo.ide.commons.notification.services.INotificationService;

/**
 * A notification service that remembers whether an error was notified.
 */
public interface IStatefulNotificationService extends INotificationService {

	/**
	 * Returns whether at least one error was notified.
	 */
	boolean isErrorNotified();
}
