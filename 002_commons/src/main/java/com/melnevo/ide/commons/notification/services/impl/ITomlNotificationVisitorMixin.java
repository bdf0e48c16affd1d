package com.melnevo.ide.commons.notification.services.impl;

/**
 * Mixin for notification visitors of plugins that map resources with {@code .melnevo.toml} files. It holds nothing,
 * as no notification needs special handling there any more.
 */
public interface ITomlNotificationVisitorMixin {
}
