package org.solmerio.lib.simulink.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class of model elements that hold named string parameters.
 */
public abstract class ParameterizedElementBase {

	private final Map<String, String> parameters = new HashMap<>();

	/** Returns the parameter's value, or null if it is not set. */
	public String getParameter(String name) {
		return parameters.get(name);
	}

	public void setParameter(String name, String value) {
		parameters.put(name, value);
	}
}
