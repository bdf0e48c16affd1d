package com.melnevo.ide.config;

import com.melnevo.ide.commons.model.ResourceReference;

/** Thrown if a {@code .melnevo.toml} is no valid configuration. */
public class InvalidConfigException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ResourceReference invalidTomlFile;

	public InvalidConfigException(ResourceReference invalidTomlFile, String message) {
		super(message);
		this.invalidTomlFile = invalidTomlFile;
	}

	public InvalidConfigException(ResourceReference invalidTomlFile, String message, Throwable cause) {
		super(message, cause);
		this.invalidTomlFile = invalidTomlFile;
	}

	/** The file that is no valid configuration. */
	public ResourceReference getInvalidTomlFile() {
		return invalidTomlFile;
	}
}
