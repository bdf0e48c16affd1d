package org.solmerio.lib.simulink.model.stateflow;

/**
 * A transition from a source node to a destination node; either may be missing (null).
 */
public class StateflowTransition {

	private final StateflowNodeBase src;
	private final StateflowNodeBase dst;

	public StateflowTransition(StateflowNodeBase src, StateflowNodeBase dst) {
		this.src = src;
		this.dst = dst;
	}

	public StateflowNodeBase getSrc() {
		return src;
	}

	public StateflowNodeBase getDst() {
		return dst;
	}
}
