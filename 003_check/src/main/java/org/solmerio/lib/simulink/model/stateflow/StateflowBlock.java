package org.solmerio.lib.simulink.model.stateflow;

import org.solmerio.lib.simulink.model.SimulinkBlock;

/**
 * The Simulink block of a chart. A MATLAB Function block has the parameter "SFBlockType" set to "MATLAB
 * Function".
 */
public class StateflowBlock extends SimulinkBlock {

	private final StateflowChart chart;

	public StateflowBlock(String name, StateflowChart chart) {
		super("SubSystem", name);
		this.chart = chart;
		chart.setStateflowBlock(this);
	}

	public StateflowChart getChart() {
		return chart;
	}
}
