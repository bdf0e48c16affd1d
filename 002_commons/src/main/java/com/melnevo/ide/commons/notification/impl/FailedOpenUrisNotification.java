/*
 * Collects the URIs of external resources that could not be opened so they can be reported to the
 * user together. The object is dispatched through reportFailedOpenUris, and getFailedUrisFormatted
 * turns the collection into one display string.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.lang.IdeToStringHelpers;
import com.melnevo.ide.commons.notification.INotification;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;

/** Notification that some external resources could not be opened for showing to the user */
public final class FailedOpenUrisNotification implements INotification<FailedOpenUrisNotification> {

	private final Collection<URI> failedUris;

	public FailedOpenUrisNotification(Collection<URI> failedUris) {
		this.failedUris = Objects.requireNonNull(failedUris);
	}

	@Override
	public boolean isSubsumedBy(FailedOpenUrisNotification that) {
		// This is a subset test: the report is subsumed when every one of its URIs is already in
		// the other report. For example, {a} is subsumed by {a, b}, but {a, b} is not subsumed by
		// {a}. An empty collection is subsumed by any other.
		return that.getFailedUris().containsAll(this.failedUris);
	}

	@Override
	public void accept(INotificationVisitor visitor) {
		visitor.reportFailedOpenUris(this);
	}

	public Collection<URI> getFailedUris() {
		return failedUris;
	}

	public String getFailedUrisFormatted() {
		// Wraps each URI in angle brackets and joins the results with a comma and a space, giving
		// for example "<a>, <b>"; an empty collection gives an empty string.
		return getFailedUris().stream()
				.map(uri -> MessageFormat.format("<{0}>", uri))
				.collect(Collectors.joining(", "));
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
