package com.melnevo.ide.commons.notification;

/**
 * Why a notification is reported.
 */
public enum ENotificationCause {

	/** The notification results from an action the user started. */
	DIRECT,

	/** The notification results from work done in the background. */
	INDIRECT
}
