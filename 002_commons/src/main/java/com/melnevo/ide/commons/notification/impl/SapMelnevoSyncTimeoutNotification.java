package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.lang.IdeToStringHelpers;
import com.melnevo.ide.commons.notification.INotification;

import java.util.Objects;

/** Notification that synchronizing the Melnevo findings of an SAP system timed out. */
public final class SapMelnevoSyncTimeoutNotification implements INotification<SapMelnevoSyncTimeoutNotification> {

	private final String sapSystemId;

	/**
	 * sapSystemId must not be null; requireNonNull throws on null.
	 */
	public SapMelnevoSyncTimeoutNotification(String sapSystemId) {
		this.sapSystemId = Objects.requireNonNull(sapSystemId);
	}

	/**
	 * One notification per SAP system.
	 */
	@Override
	public boolean isSubsumedBy(SapMelnevoSyncTimeoutNotification that) {
		return Objects.equals(sapSystemId, that.getSapSystemId());
	}

	@Override
	public void accept(INotificationVisitor visitor) {
		visitor.reportSapMelnevoSyncTimeout(this);
	}

	public String getSapSystemId() {
		return sapSystemId;
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
