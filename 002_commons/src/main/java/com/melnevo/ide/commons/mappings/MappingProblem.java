package com.melnevo.ide.commons.mappings;

import com.melnevo.ide.commons.lang.IdeToStringHelpers;
import com.melnevo.ide.commons.model.ResourceReference;

import java.util.Objects;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.Nullable;

/** The reason why a local resource could not be mapped to a remote one. */
public final class MappingProblem {

	/** The kinds of mapping problems. */
	public enum EMappingProblemType {

		/** No mapping applies to the resource. */
		NO_MAPPING_FOUND,

		/** The resource lies outside of every folder with a {@code .melnevo.toml}. */
		RESOURCE_OUTSIDE_MAPPING_ROOT,

		/** The {@code .melnevo.toml} that applies to the resource is invalid. */
		TOML_CONFIG_INVALID
	}

	private final EMappingProblemType type;
	private final @Nullable ResourceReference invalidTomlFile;
	private final @Nullable String message;

	private MappingProblem(EMappingProblemType type, @Nullable ResourceReference invalidTomlFile,
			@Nullable String message) {
		this.type = type;
		this.invalidTomlFile = invalidTomlFile;
		this.message = message;
	}

	public static MappingProblem noMappingFound() {
		return new MappingProblem(EMappingProblemType.NO_MAPPING_FOUND, null, null);
	}

	public static MappingProblem resourceOutsideMappingRoot() {
		return new MappingProblem(EMappingProblemType.RESOURCE_OUTSIDE_MAPPING_ROOT, null, null);
	}

	/** The given {@code .melnevo.toml} is invalid for the reason in the message. */
	public static MappingProblem tomlConfigInvalid(ResourceReference tomlFile, String message) {
		return new MappingProblem(EMappingProblemType.TOML_CONFIG_INVALID, Objects.requireNonNull(tomlFile),
				Objects.requireNonNull(message));
	}

	public EMappingProblemType getType() {
		return type;
	}

	/** The invalid {@code .melnevo.toml}, present only for {@link EMappingProblemType#TOML_CONFIG_INVALID}. */
	public Optional<ResourceReference> getInvalidTomlFile() {
		return Optional.ofNullable(invalidTomlFile);
	}

	/** Why the {@code .melnevo.toml} is invalid, present only for {@link EMappingProblemType#TOML_CONFIG_INVALID}. */
	public Optional<String> getMessage() {
		return Optional.ofNullable(message);
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
