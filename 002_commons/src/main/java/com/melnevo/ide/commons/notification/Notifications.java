/*
 * Builds the notifications the plugin reports, returning each as an INotification so callers never
 * name the concrete classes. Most factories wrap their arguments in one fixed notification type;
 * mappingProblem chooses the type from the problem's kind, and preCommitError turns one pre-commit
 * result into a list. The objects do nothing by themselves: a notification service such as
 * NotificationServiceBase asks its memory whether to show each one, then lets it visit the
 * service.
 */
package com.melnevo.ide.commons.notification;

import com.melnevo.ide.commons.findings.IdePreCommitResult;
import com.melnevo.ide.commons.findings.IdePreCommitResult.PreCommitErrorDetail;
import com.melnevo.ide.commons.mappings.MappingProblem;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.impl.ApiNotSupportedNotification;
import com.melnevo.ide.commons.notification.impl.ConnectionErrorNotification;
import com.melnevo.ide.commons.notification.impl.HigherServerVersionWarningNotification;
import com.melnevo.ide.commons.notification.impl.MelnevoBranchNotFoundNotification;
import com.melnevo.ide.commons.notification.impl.NoMappingFoundNotification;
import com.melnevo.ide.commons.notification.impl.PreCommitErrorNotification;
import com.melnevo.ide.commons.notification.impl.ProjectNotFoundNotification;
import com.melnevo.ide.commons.notification.impl.ResourceOutsideMappingRootNotification;
import com.melnevo.ide.commons.notification.impl.ServerUrlNotFoundNotification;
import com.melnevo.ide.commons.notification.impl.TomlConfigInvalidNotification;
import com.melnevo.ide.commons.notification.impl.UnsupportedTypeNotification;
import com.melnevo.ide.commons.servers.EMelnevoServerState;
import com.melnevo.ide.commons.util.MelnevoVersion;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Factory methods for the notifications reported by the plugin.
 */
public class Notifications {

	public static INotification<?> apiNotSupported(URI serverUrl, String lowestSupportedServerVersion,
			String message) {
		return new ApiNotSupportedNotification(serverUrl, lowestSupportedServerVersion, message);
	}

	/**
	 * The server state travels with the notification, so one server URL can give different
	 * connection errors.
	 */
	public static INotification<?> connectionError(URI serverUrl, EMelnevoServerState serverState) {
		return new ConnectionErrorNotification(serverUrl, serverState);
	}

	/**
	 * Both versions are kept so the shown message can name the server's version and the plugin's
	 * own.
	 */
	public static INotification<?> higherServerVersionWarning(URI serverUrl, MelnevoVersion serverVersion,
			MelnevoVersion pluginVersion) {
		return new HigherServerVersionWarningNotification(serverUrl, serverVersion, pluginVersion);
	}

	public static INotification<?> projectNotFound(URI serverUrl, String projectId) {
		return new ProjectNotFoundNotification(serverUrl, projectId);
	}

	public static INotification<?> melnevoBranchNotFound(URI serverUrl, String projectId, String branch) {
		return new MelnevoBranchNotFoundNotification(serverUrl, projectId, branch);
	}

	public static INotification<?> serverUrlNotFound(URI serverUrl) {
		return new ServerUrlNotFoundNotification(serverUrl);
	}

	public static INotification<?> unsupportedResourceTypeWarning(ResourceReference resource) {
		return new UnsupportedTypeNotification(resource);
	}

	/**
	 * Returns the notification telling why the given resource could not be mapped.
	 */
	public static INotification<?> mappingProblem(ResourceReference resource, MappingProblem problem) {
		// Only TOML_CONFIG_INVALID needs more than the resource, so the other kinds ignore the
		// problem's optional fields.
		switch (problem.getType()) {
		case RESOURCE_OUTSIDE_MAPPING_ROOT:
			return new ResourceOutsideMappingRootNotification(resource);
		case TOML_CONFIG_INVALID:
			// Both values are present here because tomlConfigInvalid is the only factory that sets
			// this type and it rejects nulls; otherwise orElseThrow throws NoSuchElementException.
			return new TomlConfigInvalidNotification(problem.getInvalidTomlFile().orElseThrow(),
					problem.getMessage().orElseThrow());
		// The default branch also covers any kind added to the enum later, which then reads as "no
		// mapping found".
		case NO_MAPPING_FOUND:
		default:
			return new NoMappingFoundNotification(resource);
		}
	}

	/**
	 * Returns one notification per error of the result: first the global errors, then the errors of each analyzed
	 * path. Errors that invalidate the results are errors, the others are warnings.
	 */
	public static List<PreCommitErrorNotification> preCommitError(IdePreCommitResult result) {
		// The global errors are copied into a new list, so appending the path errors leaves the
		// result's own list unchanged.
		List<PreCommitErrorDetail> errors = new ArrayList<>(result.getGlobalErrorDetails());
		// Order follows getAllAnalyzedPaths: one global error, then path A with two errors and
		// path B with none, gives three notifications, the global one first.
		for (String path : result.getAllAnalyzedPaths()) {
			errors.addAll(result.getErrors(path));
		}

		List<PreCommitErrorNotification> notifications = new ArrayList<>();
		for (PreCommitErrorDetail error : errors) {
			// Each detail maps to exactly one notification; a result with no errors gives an empty
			// list.
			notifications.add(new PreCommitErrorNotification(error.getType(), error.getMessage(),
					error.invalidatesResults()));
		}
		return notifications;
	}
}
