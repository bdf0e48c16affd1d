/*
 * Runs a task by calling its start method directly, with trace logging around the call and the
 * task label logged at debug level.
 */
package com.melnevo.ide.cli.plugin.services;

import com.melnevo.ide.commons.plugin.services.ITaskExecutor;
import com.melnevo.ide.commons.plugin.services.TaskBase;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MelnevoCliTaskExecutor implements ITaskExecutor {
	private static final Logger LOGGER = LogManager.getLogger();

	@Override
	public void execute(TaskBase task) {
		LOGGER.traceEntry(null, task);
		LOGGER.debug("Executing '{}' task.", task.getLabel());
		// No queue or thread handoff happens here, so start is called on the caller's thread.
		task.start();
		LOGGER.traceExit();
	}

}
