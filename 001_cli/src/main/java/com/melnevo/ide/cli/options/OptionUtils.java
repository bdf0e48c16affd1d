package com.melnevo.ide.cli.options;

import com.melnevo.ide.commons.model.ResourceReference;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;

import picocli.CommandLine.Model.CommandSpec;
import picocli.CommandLine.ParameterException;

public class OptionUtils {

	/**
	 * Converts the given {@link Path} to a {@link ResourceReference} specific for the resource type. Throws a
	 * {@link ParameterException} if the path does not exist.
	 */
	public static ResourceReference asResourceReference(Path path, CommandSpec commandSpec) throws ParameterException {
		// Symbolic links are followed, so a link counts by its target; a missing path, or one that
		// is neither a regular file nor a directory, ends in the exception.
		if (Files.isRegularFile(path)) {
			return ResourceReference
					.forFile(path.toAbsolutePath().normalize().toUri());
		} else if (Files.isDirectory(path)) {
			return ResourceReference
					.forFolder(path.toAbsolutePath().normalize().toUri());
		} else {
			throw new ParameterException(commandSpec.commandLine(),
					MessageFormat.format("Path ''{0}'' does not exist.", path));
		}
	}
}
