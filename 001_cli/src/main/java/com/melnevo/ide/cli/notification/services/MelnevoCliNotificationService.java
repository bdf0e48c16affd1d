/*
 * Prints each report on the command line's error writer, wrapped in the colour scheme's error
 * styles. Every report method passes a MessageFormat pattern and its arguments to notifyError.
 * notifyError has buildNotification emit each error style's start sequence, then the formatted
 * message, then the reset style, and afterwards prints the result and sets the flag that
 * isErrorNotified exposes. The message texts match the JSON service's messages except for the
 * wording of the unsupported-type report.
 */
package com.melnevo.ide.cli.notification.services;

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

import java.io.PrintWriter;
import java.text.MessageFormat;

import picocli.CommandLine;

/** Handles notifications via coloured output on stderr. */
public class MelnevoCliNotificationService extends NotificationServiceBase
		implements IStatefulNotificationService, ITomlNotificationVisitorMixin {

	/** The writer for error output. */
	private final PrintWriter out;

	/** The color scheme used in pretty print formatting. */
	private final CommandLine.Help.ColorScheme colorScheme;

	/**
	 * Set by each notifyError call and never reset, so it stays true once any report, warnings
	 * included, has been printed.
	 */
	private boolean errorNotified;

	/**
	 * Constructor.
	 */
	public MelnevoCliNotificationService(CommandLine commandLine) {
		super(INotificationMemory.createShowAlwaysMemory());

		// Both the writer and the colour scheme come from the CommandLine, so the output and its
		// styling follow that command's own settings, such as its configured error writer.
		this.out = commandLine.getErr();
		this.colorScheme = commandLine.getColorScheme();
	}

	@Override
	public boolean isErrorNotified() {
		return errorNotified;
	}

	@Override
	public void reportPreCommitError(PreCommitErrorNotification notification) {
		// Unlike the JSON service, the pre-commit type is not printed. Only the message appears.
		notifyError("{0}", notification.getMessage());
	}

	@Override
	public void reportServerUrlNotFound(ServerUrlNotFoundNotification notification) {
		notifyError("No credentials known for Melnevo Server <{0}>.", notification.getServerUrl());
	}

	@Override
	public void reportConnectionError(ConnectionErrorNotification notification) {
		notifyError("Failed to connect with Melnevo server: {0}.", notification.getMessage());
	}

	@Override
	public void reportApiNotSupported(ApiNotSupportedNotification notification) {
		notifyError("Service call requires Melnevo server version {0} or higher: {1}",
				notification.getLowestSupportedServerVersion(), notification.getMessage());
	}

	@Override
	public void reportHigherServerVersionWarning(HigherServerVersionWarningNotification notification) {
		// Routed through notifyError like the errors, so this warning also sets errorNotified.
		notifyError(
				"The client version {0} which is currently in use is lower than version {1} of the server {2}. This may lead to compatibility issues. We strongly recommend updating the client. More information can be found under https://downloads.example/get-other-ide.",
				notification.getPluginVersion(), notification.getServerVersion(), notification.getServerUrl());
	}

	@Override
	public void reportProjectNotFound(ProjectNotFoundNotification notification) {
		// Server is argument {0} and project is {1}, yet the project is shown first. Each doubled
		// quote prints as one quote, so project p gives 'p'.
		notifyError("Project ''{1}'' not found on Melnevo server <{0}>.", notification.getServerUrl(),
				notification.getProjectId());
	}

	@Override
	public void reportMelnevoBranchNotFound(MelnevoBranchNotFoundNotification notification) {
		notifyError(
				"The branch ''{1}'' of the project ''{2}'' is not known to the Melnevo server <{0}>. Please publish your branch for Melnevo or check out a branch known to the Melnevo server.",
				notification.getServerUrl(), notification.getBranch(), notification.getProjectId());
	}

	@Override
	public void reportResourceOutsideMappingRoot(ResourceOutsideMappingRootNotification notification) {
		notifyError("No .melnevo.toml configuration file found in the path hierarchy of ''{0}''.",
				notification.getResource().toDisplayString());
	}

	@Override
	public void reportNoMappingFound(NoMappingFoundNotification notification) {
		// Uses the raw path from toPath, whereas the other resource reports use toDisplayString.
		notifyError("Could not map the local path ''{0}'' to a resource on the Melnevo server.",
				notification.getResource().toPath());
	}

	@Override
	public void reportTomlConfigInvalid(TomlConfigInvalidNotification notification) {
		notifyError("The .melnevo.toml configuration in file ''{0}'' is invalid: {1}",
				notification.getTomlFileReference().toPath(), notification.getMessage());
	}

	@Override
	public void reportFailedOpenUris(FailedOpenUrisNotification notification) {
		notifyError("Failed to open the following URIs in your web browser: {0}", notification.getFailedUrisFormatted());
	}

	@Override
	public void reportCheckDescriptionNotFound(CheckDescriptionNotFoundNotification notification) {
		notifyError("No check description found for type ID ''{0}''", notification.getCheckId());
	}

	@Override
	public void reportSapMelnevoSyncTimeout(SapMelnevoSyncTimeoutNotification notification) {
		notifyError("Timeout while synchronizing Melnevo findings for SAP system ''{0}''",
				notification.getSapSystemId());
	}

	@Override
	public void reportSslCertificateWarning(SslCertificateWarningNotification notification) {
		notifyError("SSL Certificate problem: ''{0}''", notification.getMessage());
	}

	@Override
	public void reportResourceHasUnsupportedType(UnsupportedTypeNotification notification) {
		// Puts the display string after the message, while the JSON service puts it at the start
		// of the sentence.
		notifyError("File has an unknown file type, which is not supported: ''{0}''",
				notification.getResource().toDisplayString());
	}

	/**
	 * Prints before setting the flag, so if formatting throws, for example on a malformed pattern,
	 * errorNotified stays unchanged.
	 */
	private void notifyError(String pattern, Object... arguments) {
		out.println(buildNotification(colorScheme.errorStyles(), colorScheme.resetStyle(), pattern, arguments));
		errorNotified = true;
	}

	/**
	 * Returns the StringBuilder itself as a CharSequence, and println prints its string value.
	 */
	private static CharSequence buildNotification(Iterable<CommandLine.Help.Ansi.IStyle> notificationStyles,
												  CommandLine.Help.Ansi.IStyle resetStyle, String pattern, Object... arguments) {
		StringBuilder builder = new StringBuilder();
		// Every error style's start sequence is emitted before the text, so the styles combine;
		// two styles yield two start sequences followed by the message.
		for (CommandLine.Help.Ansi.IStyle style : notificationStyles) {
			builder.append(style.on());
		}
		// A lone single quote in a pattern starts quoted text, which is why the patterns double
		// their quotes. Quotes inside the arguments are inserted as they are, without that
		// processing.
		builder.append(MessageFormat.format(pattern, arguments));
		// A single reset after the message ends all the combined styles, so whatever is printed
		// next on the writer appears unstyled.
		builder.append(resetStyle.on());
		return builder;
	}

}
