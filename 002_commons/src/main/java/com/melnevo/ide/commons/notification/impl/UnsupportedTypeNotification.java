/*
 * Reports that a resource cannot be handled because of its type, holding only the resource
 * reference and dispatching it through the visitor.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.lang.IdeToStringHelpers;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.INotification;

import java.util.Objects;

/** Notification that a requested resource cannot be handled by Melnevo because of its type. */
public final class UnsupportedTypeNotification implements INotification<UnsupportedTypeNotification> {

	private final ResourceReference resource;

	public UnsupportedTypeNotification(ResourceReference resource) {
		this.resource = Objects.requireNonNull(resource);
	}

	public ResourceReference getResource() {
		return resource;
	}

	@Override
	public boolean isSubsumedBy(UnsupportedTypeNotification that) {
		// Each distinct resource reference forms its own report; a repeat for an equal reference,
		// as defined by ResourceReference.equals, is subsumed.
		return Objects.equals(resource, that.getResource());
	}

	@Override
	public void accept(INotificationVisitor visitor) {
		// The handler name does not follow the class name; this class is dispatched to
		// reportResourceHasUnsupportedType.
		visitor.reportResourceHasUnsupportedType(this);
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
