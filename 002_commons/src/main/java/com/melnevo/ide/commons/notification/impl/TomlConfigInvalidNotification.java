/*
 * Reports that a TOML configuration file is invalid, holding a reference to the file and a message
 * describing the problem. It is sent to reportTomlConfigInvalid, and a report is subsumed only by
 * one for the same file with the same message.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.lang.IdeToStringHelpers;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.INotification;

import java.util.Objects;

public final class TomlConfigInvalidNotification implements INotification<TomlConfigInvalidNotification> {

	private final ResourceReference tomlFileReference;
	private final String message;

	public TomlConfigInvalidNotification(ResourceReference tomlFileReference, String message) {
		this.tomlFileReference = Objects.requireNonNull(tomlFileReference);
		this.message = Objects.requireNonNull(message);
	}

	@Override
	public boolean isSubsumedBy(TomlConfigInvalidNotification that) {
		// Because the message is compared as well, a file with two different problems gives two
		// reports, while the same problem repeated for that file is subsumed.
		return Objects.equals(tomlFileReference, that.getTomlFileReference()) &&
				Objects.equals(message, that.getMessage());
	}

	@Override
	public void accept(INotificationVisitor visitor) {
		visitor.reportTomlConfigInvalid(this);
	}

	public ResourceReference getTomlFileReference() {
		return tomlFileReference;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
