package com.melnevo.ide.commons.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/** Utility methods for JSON serialization. */
public class JsonUtils {

	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	/** Serializes the given object to a JSON string. */
	public static String serialize(Object object) throws IOException {
		return OBJECT_MAPPER.writeValueAsString(object);
	}
}
