package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.lang.IdeToStringHelpers;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.INotification;

import java.util.Objects;

/**
 * Notification that the given resource could not be mapped to a Melnevo element since it is not covered by a
 * mapping.
 */
public final class NoMappingFoundNotification implements INotification<NoMappingFoundNotification> {

	private final ResourceReference resource;

	/**
	 * resource must not be null; requireNonNull throws on null.
	 */
	public NoMappingFoundNotification(ResourceReference resource) {
		this.resource = Objects.requireNonNull(resource);
	}

	/**
	 * Subsumed only by an equal resource reference, so each unmapped resource is reported once;
	 * this relies on ResourceReference equality.
	 */
	@Override
	public boolean isSubsumedBy(NoMappingFoundNotification that) {
		return Objects.equals(resource, that.getResource());
	}

	@Override
	public void accept(INotificationVisitor visitor) {
		visitor.reportNoMappingFound(this);
	}

	public ResourceReference getResource() {
		return resource;
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
