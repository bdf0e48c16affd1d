/*
 * Reports a resource that lies outside the mapping root, holding only the resource reference, and
 * dispatches it to reportResourceOutsideMappingRoot.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.lang.IdeToStringHelpers;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.INotification;

import java.util.Objects;

public final class ResourceOutsideMappingRootNotification
		implements INotification<ResourceOutsideMappingRootNotification> {

	private final ResourceReference resource;

	public ResourceOutsideMappingRootNotification(ResourceReference resource) {
		this.resource = Objects.requireNonNull(resource);
	}

	@Override
	public boolean isSubsumedBy(ResourceOutsideMappingRootNotification that) {
		// A report is subsumed only by a report for an equal resource reference, as defined by
		// ResourceReference.equals, so each distinct resource is reported separately.
		return Objects.equals(resource, that.getResource());
	}

	@Override
	public void accept(INotificationVisitor visitor) {
		visitor.reportResourceOutsideMappingRoot(this);
	}

	public ResourceReference getResource() {
		return resource;
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
