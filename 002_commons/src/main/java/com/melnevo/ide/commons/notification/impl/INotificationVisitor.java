/*
 * Defines one handler per notification kind, so the accept method of each notification shown here
 * calls exactly its matching report method. An implementation can therefore handle every kind in
 * one class without type checks. The interface also inherits the handlers of
 * ILegacyNotificationVisitor, so an implementation has to provide those as well.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.impl.legacy.ILegacyNotificationVisitor;

public interface INotificationVisitor extends ILegacyNotificationVisitor {
	/**
	 * PreCommitErrorNotification.accept calls this handler. The notification carries its own type,
	 * message and error flag, so this one handler covers every pre-commit error type.
	 */
	void reportPreCommitError(PreCommitErrorNotification notification);

	void reportServerUrlNotFound(ServerUrlNotFoundNotification notification);

	void reportConnectionError(ConnectionErrorNotification notification);

	void reportApiNotSupported(ApiNotSupportedNotification notification);

	void reportHigherServerVersionWarning(HigherServerVersionWarningNotification notification);

	void reportProjectNotFound(ProjectNotFoundNotification notification);

	void reportMelnevoBranchNotFound(MelnevoBranchNotFoundNotification notification);

	void reportResourceOutsideMappingRoot(ResourceOutsideMappingRootNotification notification);

	void reportNoMappingFound(NoMappingFoundNotification notification);

	void reportTomlConfigInvalid(TomlConfigInvalidNotification notification);

	void reportFailedOpenUris(FailedOpenUrisNotification notification);

	void reportCheckDescriptionNotFound(CheckDescriptionNotFoundNotification notification);

	void reportSapMelnevoSyncTimeout(SapMelnevoSyncTimeoutNotification notification);

	void reportSslCertificateWarning(SslCertificateWarningNotification notification);

	/**
	 * UnsupportedTypeNotification.accept calls this handler, whose name does not follow that class
	 * name.
	 */
	void reportResourceHasUnsupportedType(UnsupportedTypeNotification notification);
}
