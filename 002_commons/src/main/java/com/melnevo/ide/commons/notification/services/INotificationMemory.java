package com.melnevo.ide.commons.notification.services;

import com.melnevo.ide.commons.notification.ENotificationCause;
import com.melnevo.ide.commons.notification.INotification;

/**
 * Decides which reported notifications are shown, e.g. to hide repeated ones.
 */
public interface INotificationMemory {

	/**
	 * Returns whether the given notification should be shown.
	 */
	boolean shouldShow(ENotificationCause cause, INotification<?> notification);

	/**
	 * Returns a memory that shows every notification.
	 */
	static INotificationMemory createShowAlwaysMemory() {
		return (cause, notification) -> true;
	}
}
