package com.melnevo.ide.commons.plugin.services;

import com.melnevo.ide.commons.plugin.IPluginService;

/**
 * Service which runs {@link TaskBase tasks}.
 */
public interface ITaskExecutor extends IPluginService {

	/**
	 * Executes the given task.
	 */
	void execute(TaskBase task);
}
