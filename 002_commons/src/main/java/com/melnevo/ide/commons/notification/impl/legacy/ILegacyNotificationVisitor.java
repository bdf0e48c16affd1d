package com.melnevo.ide.commons.notification.impl.legacy;

/**
 * Visitor methods for legacy notifications. No legacy notification exists any more, so this is empty.
 */
public interface ILegacyNotificationVisitor {
}
