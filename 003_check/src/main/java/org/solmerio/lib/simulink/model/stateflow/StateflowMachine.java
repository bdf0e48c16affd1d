package org.solmerio.lib.simulink.model.stateflow;

import org.solmerio.lib.simulink.model.SimulinkModel;

/**
 * The Stateflow machine of a model, the parent of its charts. It has no parent itself.
 */
public class StateflowMachine extends StateflowDeclContainerBase<Void> {

	private final SimulinkModel model;

	public StateflowMachine(SimulinkModel model) {
		this.model = model;
	}

	public SimulinkModel getModel() {
		return model;
	}
}
