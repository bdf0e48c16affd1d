package com.melnevo.ide.commons.notification.services.impl;

import com.melnevo.ide.commons.notification.ENotificationCause;
import com.melnevo.ide.commons.notification.INotification;
import com.melnevo.ide.commons.notification.impl.INotificationVisitor;
import com.melnevo.ide.commons.notification.services.INotificationMemory;
import com.melnevo.ide.commons.notification.services.INotificationService;

import java.util.Collection;

/**
 * Base class of notification services: each notification that the memory lets through visits this service, which
 * shows it in the visitor method for its type.
 */
public abstract class NotificationServiceBase implements INotificationService, INotificationVisitor {

	private final INotificationMemory memory;

	protected NotificationServiceBase(INotificationMemory memory) {
		this.memory = memory;
	}

	@Override
	public void reportNotification(ENotificationCause cause, INotification<?> notification) {
		if (memory.shouldShow(cause, notification)) {
			notification.accept(this);
		}
	}

	@Override
	public void reportNotifications(ENotificationCause cause, Collection<? extends INotification<?>> notifications) {
		for (INotification<?> notification : notifications) {
			reportNotification(cause, notification);
		}
	}
}
