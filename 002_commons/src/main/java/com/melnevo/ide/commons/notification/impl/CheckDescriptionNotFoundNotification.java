/*
 * Reports that no description is available for a check, identified by its check id, and routes it
 * to the visitor's reportCheckDescriptionNotFound handler.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.lang.IdeToStringHelpers;
import com.melnevo.ide.commons.notification.INotification;

import java.util.Objects;

/**
 * A notification about a check for which no description is available.
 */
public final class CheckDescriptionNotFoundNotification implements INotification<CheckDescriptionNotFoundNotification> {

	private final String checkId;

	public CheckDescriptionNotFoundNotification(String checkId) {
		this.checkId = Objects.requireNonNull(checkId);
	}

	@Override
	public boolean isSubsumedBy(CheckDescriptionNotFoundNotification that) {
		// A report is subsumed by another with an equal check id; the comparison is exact String
		// equality, so ids differing only in case stay separate.
		return Objects.equals(checkId, that.getCheckId());
	}

	@Override
	public void accept(INotificationVisitor visitor) {
		visitor.reportCheckDescriptionNotFound(this);
	}

	public String getCheckId() {
		return checkId;
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
