/*
 * Carries the text of an SSL certificate warning and hands it to reportSslCertificateWarning.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.lang.IdeToStringHelpers;
import com.melnevo.ide.commons.notification.INotification;

/** Notification to show a warning for SSL certificate issues */
public final class SslCertificateWarningNotification implements INotification<SslCertificateWarningNotification> {

	private final String message;

	public SslCertificateWarningNotification(String message) {
		this.message = message;
	}

	@Override
	public boolean isSubsumedBy(SslCertificateWarningNotification that) {
		// Warnings with the same text, compared case-sensitively, are subsumed, so one warning
		// stands for all repeats of its text.
		return message.equals(that.getMessage());
	}

	@Override
	public void accept(INotificationVisitor visitor) {
		visitor.reportSslCertificateWarning(this);
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
