package com.melnevo.ide.commons.plugin.services;

/**
 * Base class of tasks run by an {@link ITaskExecutor}.
 */
public abstract class TaskBase {

	private final String label;

	/** Set once the task is canceled; the task checks it while running. */
	private volatile boolean canceled;

	protected TaskBase(String label) {
		this.label = label;
	}

	/** Returns the label shown to the user for this task. */
	public String getLabel() {
		return label;
	}

	/** Runs the task. */
	public abstract void start();

	/** Requests the task to stop. */
	public void cancel() {
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}
}
