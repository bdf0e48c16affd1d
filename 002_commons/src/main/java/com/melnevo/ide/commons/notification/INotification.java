package com.melnevo.ide.commons.notification;

import com.melnevo.ide.commons.notification.impl.INotificationVisitor;

/**
 * A message to the user about some problem or state of the plugin.
 *
 * @param <T> The concrete notification type, which this notification can be compared with.
 */
public interface INotification<T extends INotification<T>> {

	/**
	 * Returns whether the given notification already tells all that this one tells, so this one need not be shown.
	 */
	boolean isSubsumedBy(T that);

	/**
	 * Calls the visitor method for this notification type.
	 */
	void accept(INotificationVisitor visitor);
}
