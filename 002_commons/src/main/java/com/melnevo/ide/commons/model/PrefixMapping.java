package com.melnevo.ide.commons.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;
import com.melnevo.commons.service.XmlSerializationUtils;
import com.melnevo.ide.commons.lang.IdeToStringHelpers;

import jakarta.xml.bind.annotation.XmlElement;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.solmerio.engine.resource.util.UniformPathUtils;
import org.solmerio.lib.commons.uniformpath.UniformPath;
import org.solmerio.lib.commons.uniformpath.UniformPathCompatibilityUtil;

/** A mapping which provides a set of transformation rules to map local to remote resource paths. */
public final class PrefixMapping {

	/** Instance for an empty comparison. */
	public static final PrefixMapping EMPTY_PREFIX_MAPPING = new PrefixMapping("", "", "");

	/** The project ID that the given mapping belongs to. */
	private String projectId;

	/**
	 * The path prefix of a resource within the local directory.
	 */
	private String localPrefix;

	/** The path prefix of a resource within melnevo. */
	private String melnevoPrefix;

	/**
	 * This constructor only needs to be public for Jersey/Jackson.
	 */
	@JsonCreator
	public PrefixMapping(@JsonProperty("localPrefix") String localPrefix,
			@JsonProperty("melnevoPrefix") String melnevoPrefix, @JsonProperty("projectId") String projectId) {
		// Unlike the two-argument constructor, values are not trimmed and may be null as
		// deserialized.
		this.localPrefix = localPrefix;
		this.melnevoPrefix = melnevoPrefix;
		this.projectId = projectId;
	}

	/** Creates a mapping with trimmed prefixes and an empty project ID. */
	public PrefixMapping(String localPrefix, String melnevoPrefix) {
		this.localPrefix = localPrefix.trim();
		this.melnevoPrefix = melnevoPrefix.trim();
		this.projectId = "";
	}

	public PrefixMapping(ProjectMapping mapping) {
		// Only trailing slashes are stripped, e.g. "src/" becomes "src"; leading ones are kept.
		this.localPrefix = CharMatcher.is('/').trimTrailingFrom(mapping.from);
		this.melnevoPrefix = CharMatcher.is('/').trimTrailingFrom(mapping.to);
		this.projectId = mapping.projectId;
	}

	/**
	 * Required to properly deserialize the old mapping data, because it used a wrapping element named "a".
	 */
	@XmlElement(name = "a")
	public void setLegacyMapping(PrefixMapping legacyMapping) {
		// Copies the wrapped element's fields into this instance, overwriting the current ones.
		this.localPrefix = legacyMapping.localPrefix;
		this.melnevoPrefix = legacyMapping.melnevoPrefix;
		this.projectId = legacyMapping.projectId;
	}

	/**
	 * Project Id this mapping belongs to. Should only be used for deleting/reading old mappings.
	 */
	@Deprecated
	public String getProjectId() {
		return projectId;
	}

	public String getLocalPrefix() {
		return localPrefix;
	}

	public String getMelnevoPrefix() {
		return melnevoPrefix;
	}

	/** Transforms a local relative path to a remote uniform path. */
	public UniformPath makeUniformPath(String relativePath) {
		// Only a single leading slash is removed.
		if (relativePath.startsWith("/")) {
			relativePath = relativePath.substring("/".length());
		}
		// A plain string prefix test, not a path-segment test. With localPrefix "src",
		// "srcgen/A.java" becomes "gen/A.java". An empty localPrefix leaves the path unchanged.
		if (relativePath.startsWith(localPrefix)) {
			relativePath = relativePath.substring(localPrefix.length());
		}

		// {@link Strings.isNullOrEmpty} handles null values: We fix awkward configuration errors, where the
		// remote-prefix is blank, but null in the config xml
		if (Strings.isNullOrEmpty(melnevoPrefix)) {
			return UniformPathCompatibilityUtil
					.convert(UniformPathUtils.normalizeAllSeparators(relativePath));
		}

		return UniformPathCompatibilityUtil
				.convert(UniformPathUtils.concatenate(melnevoPrefix, relativePath));
	}

	/** Serialize the list of mappings to XML. */
	public static String serialize(List<PrefixMapping> mappings) {
		return XmlSerializationUtils.serializeToXML(mappings);
	}

	/** Deserialize the XML string into a list of mappings. */
	public static List<PrefixMapping> deserialize(String inputXml) throws IOException {

		// The input is first read in the legacy layout. Only if that finds no "a" list is it
		// parsed again as a plain list, so the XML may be parsed twice.
		LegacyPrefixMappingWrapper legacyMapping =
				XmlSerializationUtils.deserializeFromXML(inputXml, LegacyPrefixMappingWrapper.class);

		if (legacyMapping.mappings != null) {
			return legacyMapping.mappings;
		} else {
			return XmlSerializationUtils.deserializeFromXML(inputXml,
					TypeFactory.defaultInstance().constructCollectionType(List.class, PrefixMapping.class));
		}
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		if (getClass() != other.getClass()) {
			return false;
		}
		PrefixMapping that = (PrefixMapping) other;
		// All three fields count, including the deprecated project ID.
		return Objects.equals(localPrefix, that.localPrefix) && Objects.equals(projectId, that.projectId) &&
				Objects.equals(melnevoPrefix, that.melnevoPrefix);
	}

	@Override
	public int hashCode() {
		return Objects.hash(localPrefix, projectId, melnevoPrefix);
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}

	/** Required to properly deserialize the old mapping data, because it used a wrapping element named "a". */
	private static class LegacyPrefixMappingWrapper {

		/**
		 * Filled only when the XML uses the legacy "a" wrapping element; null otherwise.
		 */
		@XmlElement(name = "a")
		private List<PrefixMapping> mappings;
	}
}
