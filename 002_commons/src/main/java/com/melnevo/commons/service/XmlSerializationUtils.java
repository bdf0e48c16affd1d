package com.melnevo.commons.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.module.jakarta.xmlbind.JakartaXmlBindAnnotationModule;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Serializes objects to XML and back with Jackson. Jakarta XML binding annotations like {@code @XmlElement} are
 * honored. Unknown elements are ignored when reading.
 */
public class XmlSerializationUtils {

	private static final XmlMapper XML_MAPPER = createXmlMapper();

	private static XmlMapper createXmlMapper() {
		// As in Jakarta XML binding, a list annotated with @XmlElement is a sequence of elements of that name, without
		// an element wrapping them.
		return XmlMapper.builder().defaultUseWrapper(false).addModule(new JakartaXmlBindAnnotationModule())
				.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).build();
	}

	/** Serializes the given object to an XML string. */
	public static String serializeToXML(Object object) {
		try {
			return XML_MAPPER.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Deserializes the given XML string to an object of the given class. */
	public static <T> T deserializeFromXML(String xml, Class<T> type) throws IOException {
		return XML_MAPPER.readValue(xml, type);
	}

	/** Deserializes the given XML string to an object of the given type, e.g. a list of some class. */
	public static <T> T deserializeFromXML(String xml, JavaType type) throws IOException {
		return XML_MAPPER.readValue(xml, type);
	}
}
