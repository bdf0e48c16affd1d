package org.solmerio.lib.simulink.model.stateflow;

import org.solmerio.lib.simulink.model.ParameterizedElementBase;

/**
 * A Stateflow data declaration, with parameters such as "dataType" and "scope".
 */
public class StateflowData extends ParameterizedElementBase {

	private final String name;

	public StateflowData(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
