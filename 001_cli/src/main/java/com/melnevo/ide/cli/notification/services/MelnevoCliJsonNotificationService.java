/*
 * Turns each report callback into one JSON line on the command line's error writer, so a program
 * reading that stream can split it by line and parse each line on its own. Every report method
 * picks an ErrorType, a subtype and a MessageFormat pattern with its arguments and hands them to
 * notifyError. notifyError builds the JSON through buildNotificationForVsCode, prints it and
 * records that something was reported. The only mutable state is that flag, which all report
 * methods share and isErrorNotified reads.
 */
package com.melnevo.ide.cli.notification.services;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.ide.commons.notification.impl.ApiNotSupportedNotification;
import com.melnevo.ide.commons.notification.impl.CheckDescriptionNotFoundNotification;
import com.melnevo.ide.commons.notification.impl.ConnectionErrorNotification;
import com.melnevo.ide.commons.notification.impl.FailedOpenUrisNotification;
import com.melnevo.ide.commons.notification.impl.HigherServerVersionWarningNotification;
import com.melnevo.ide.commons.notification.impl.NoMappingFoundNotification;
import com.melnevo.ide.commons.notification.impl.PreCommitErrorNotification;
import com.melnevo.ide.commons.notification.impl.ProjectNotFoundNotification;
import com.melnevo.ide.commons.notification.impl.ResourceOutsideMappingRootNotification;
import com.melnevo.ide.commons.notification.impl.SapMelnevoSyncTimeoutNotification;
import com.melnevo.ide.commons.notification.impl.ServerUrlNotFoundNotification;
import com.melnevo.ide.commons.notification.impl.SslCertificateWarningNotification;
import com.melnevo.ide.commons.notification.impl.MelnevoBranchNotFoundNotification;
import com.melnevo.ide.commons.notification.impl.TomlConfigInvalidNotification;
import com.melnevo.ide.commons.notification.impl.UnsupportedTypeNotification;
import com.melnevo.ide.commons.notification.services.INotificationMemory;
import com.melnevo.ide.commons.notification.services.impl.ITomlNotificationVisitorMixin;
import com.melnevo.ide.commons.notification.services.impl.NotificationServiceBase;
import com.melnevo.ide.commons.util.JsonUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;

import picocli.CommandLine;

/**
 * A notification service that prints notifications as simple single-line JSON documents on stderr, for communication
 * between the VS Code Melnevo plugin and the Melnevo CLI.
 */
public class MelnevoCliJsonNotificationService extends NotificationServiceBase
		implements ITomlNotificationVisitorMixin, IStatefulNotificationService {

	/** The writer for error output. */
	private final PrintWriter out;

	/**
	 * Set by every notifyError call and never cleared here, so after a run it tells whether at
	 * least one report of any kind, warnings included, was printed.
	 */
	private boolean errorNotified;

	/** The error types, serialized by name as the notification type of the JSON output. */
	@SuppressWarnings("unused")
	enum ErrorType {
		/**
		 * Each constant's name is written verbatim as the notificationType value via name().
		 * Renaming a constant therefore changes the text that readers of the output match on,
		 * while reordering the constants changes nothing in the output.
		 */
		PRE_COMMIT_ERROR, NO_CREDENTIALS_FOUND_FOR_SERVER, CONNECTION_TO_MELNEVO_SERVER_FAILED,
		MELNEVO_SERVER_COMPATIBILITY, HIGHER_SERVER_VERSION, PROJECT_UNKNOWN_ON_SERVER, BRANCH_UNKNOWN_ON_SERVER,
		NO_CONFIGURATION_FILE, FILE_UNKNOWN_ON_SERVER, INVALID_CONFIGURATION_FILE, COULD_NOT_OPEN_IN_BROWSER,
		CHECK_DESCRIPTION_NOT_FOUND, SSL_CERTIFICATE_WARNING, SAP_MELNEVO_SYNC_TIMEOUT, UNSUPPORTED_FILE_TYPE
	}

	/**
	 * Constructor.
	 */
	public MelnevoCliJsonNotificationService(CommandLine commandLine) {
		super(INotificationMemory.createShowAlwaysMemory());
		// Output goes to the picocli CommandLine's error writer, which is stderr unless another
		// writer was set on that CommandLine.
		out = commandLine.getErr();
	}

	@Override
	public boolean isErrorNotified() {
		return errorNotified;
	}

	@Override
	public void reportPreCommitError(PreCommitErrorNotification notification) {
		// This is the only report with a non-empty subtype: the notification's type goes into
		// notificationSubType, and the pattern {0} passes the message through as it is.
		notifyError(ErrorType.PRE_COMMIT_ERROR, notification.getType(), "{0}", notification.getMessage());
	}

	@Override
	public void reportServerUrlNotFound(ServerUrlNotFoundNotification notification) {
		notifyError(ErrorType.NO_CREDENTIALS_FOUND_FOR_SERVER, "",
				"No credentials known for Melnevo Server <{0}>.", notification.getServerUrl());
	}

	@Override
	public void reportConnectionError(ConnectionErrorNotification notification) {
		notifyError(ErrorType.CONNECTION_TO_MELNEVO_SERVER_FAILED, "",
				"Failed to connect with Melnevo server: {0}.", notification.getMessage());
	}

	@Override
	public void reportApiNotSupported(ApiNotSupportedNotification notification) {
		notifyError(ErrorType.MELNEVO_SERVER_COMPATIBILITY, "",
				"Service call requires Melnevo server version {0} or higher: {1}",
				notification.getLowestSupportedServerVersion(), notification.getMessage());
	}

	@Override
	public void reportHigherServerVersionWarning(HigherServerVersionWarningNotification notification) {
		// Although this is a warning, it goes through notifyError like the errors, so it also sets
		// errorNotified.
		notifyError(ErrorType.HIGHER_SERVER_VERSION, "",
				"The client version {0} which is currently in use is lower than version {1} of the server {2}. This may lead to compatibility issues. We strongly recommend updating the client. More information can be found under https://downloads.example/get-other-ide.",
				notification.getPluginVersion(), notification.getServerVersion(), notification.getServerUrl());
	}

	@Override
	public void reportProjectNotFound(ProjectNotFoundNotification notification) {
		// The arguments come in server, project order, but the text shows the project first by
		// using {1} before {0}. Doubled quotes are MessageFormat's escape for one literal quote,
		// so server s and project p give "Project 'p' not found on ... server <s>."
		notifyError(ErrorType.PROJECT_UNKNOWN_ON_SERVER, "", "Project ''{1}'' not found on Melnevo server <{0}>.",
				notification.getServerUrl(), notification.getProjectId());
	}

	@Override
	public void reportMelnevoBranchNotFound(MelnevoBranchNotFoundNotification notification) {
		notifyError(ErrorType.BRANCH_UNKNOWN_ON_SERVER, "",
				"The branch ''{1}'' of the project ''{2}'' is not known to the Melnevo server <{0}>. Please publish your branch for Melnevo or check out a branch known to the Melnevo server.",
				notification.getServerUrl(), notification.getBranch(), notification.getProjectId());
	}

	@Override
	public void reportResourceOutsideMappingRoot(ResourceOutsideMappingRootNotification notification) {
		notifyError(ErrorType.NO_CONFIGURATION_FILE, "",
				"No .melnevo.toml configuration file found in the path hierarchy of ''{0}''.",
				notification.getResource().toDisplayString());
	}

	@Override
	public void reportNoMappingFound(NoMappingFoundNotification notification) {
		// Prints the raw path from toPath rather than the display string used by the other
		// resource reports.
		notifyError(ErrorType.FILE_UNKNOWN_ON_SERVER, "",
				"Could not map the local path ''{0}'' to a resource on the Melnevo server.",
				notification.getResource().toPath());
	}

	@Override
	public void reportTomlConfigInvalid(TomlConfigInvalidNotification notification) {
		notifyError(ErrorType.INVALID_CONFIGURATION_FILE, "",
				"The .melnevo.toml configuration in file ''{0}'' is invalid: {1}",
				notification.getTomlFileReference().toPath(), notification.getMessage());
	}

	@Override
	public void reportFailedOpenUris(FailedOpenUrisNotification notification) {
		notifyError(ErrorType.COULD_NOT_OPEN_IN_BROWSER, "",
				"Failed to open the following URIs in your web browser: {0}", notification.getFailedUrisFormatted());
	}

	@Override
	public void reportCheckDescriptionNotFound(CheckDescriptionNotFoundNotification notification) {
		notifyError(ErrorType.CHECK_DESCRIPTION_NOT_FOUND, "", "No check description found for type ID ''{0}''",
				notification.getCheckId());
	}

	@Override
	public void reportSapMelnevoSyncTimeout(SapMelnevoSyncTimeoutNotification notification) {
		notifyError(ErrorType.SAP_MELNEVO_SYNC_TIMEOUT, "",
				"Timeout while synchronizing Melnevo findings for SAP system ''{0}''",
				notification.getSapSystemId());
	}

	@Override
	public void reportSslCertificateWarning(SslCertificateWarningNotification notification) {
		// Also a warning routed through notifyError, so it too marks the run as having reported an
		// error.
		notifyError(ErrorType.SSL_CERTIFICATE_WARNING, "",
				"SSL Certificate problem: ''{0}''", notification.getMessage());
	}

	@Override
	public void reportResourceHasUnsupportedType(UnsupportedTypeNotification notification) {
		notifyError(ErrorType.UNSUPPORTED_FILE_TYPE, "",
				"''{0}'' has an unknown file type, which is not supported", notification.getResource().toDisplayString());
	}

	/**
	 * This is the single sink for all report methods. The line is built and printed before the
	 * flag is set, so if building it throws, the flag stays unset.
	 */
	private void notifyError(ErrorType errorType, String errorSubtype, String pattern,
							 Object... arguments) {
		out.println(buildNotificationForVsCode(errorType, errorSubtype, pattern, arguments));
		errorNotified = true;
	}

	/**
	 * The JsonProperty names fix the JSON keys independently of the component names. A
	 * project-not-found report prints as
	 * {"notificationType":"PROJECT_UNKNOWN_ON_SERVER","notificationSubType":"","notificationMessage":"Project
	 * 'p' not found on Melnevo server <host>."}.
	 */
	private record NotificationSerializationObject(@JsonProperty("notificationType") String notificationType,
												   @JsonProperty("notificationSubType") String notificationSubType,
												   @JsonProperty("notificationMessage") String message) {
	}

	/**
	 * MessageFormat fills the pattern first. Arguments that are not strings, such as numbers, are
	 * formatted with the default locale, so 12345 may appear as 12,345.
	 */
	private static CharSequence buildNotificationForVsCode(ErrorType errorType, String errorSubtype, String pattern,
														   Object[] arguments) {
		try {
			// The record makes the serializer write the three keys. Line feeds are then turned
			// into spaces and carriage returns dropped, so each notification takes exactly one
			// output line. For example, "a\r\nb" becomes "a\r b" and then "a b".
			return JsonUtils.serialize(
							new NotificationSerializationObject(errorType.name(), errorSubtype, MessageFormat.format(pattern, arguments)))
					.replace("\n", " ").replace("\r", "");
		} catch (IOException e) {
			// An IOException is rethrown unchecked as an AssertionError, so neither notifyError
			// nor the report methods declare it. It propagates to whoever called the report
			// method.
			throw new AssertionError(e);
		}
	}
}
