package org.solmerio.lib.simulink.model.stateflow;

import java.util.LinkedHashSet;
import java.util.Set;

import org.solmerio.lib.commons.collections.UnmodifiableSet;

/**
 * A Stateflow chart, the parent of its top-level nodes.
 */
public class StateflowChart extends StateflowDeclContainerBase<StateflowMachine> implements IStateflowNodeContainer<StateflowMachine> {

	private final Set<StateflowNodeBase> nodes = new LinkedHashSet<>();
	private StateflowBlock stateflowBlock;

	public StateflowChart(StateflowMachine machine) {
		setParent(machine);
	}

	/** Returns the block that shows the chart in Simulink. */
	public StateflowBlock getStateflowBlock() {
		return stateflowBlock;
	}

	void setStateflowBlock(StateflowBlock stateflowBlock) {
		this.stateflowBlock = stateflowBlock;
	}

	@Override
	public UnmodifiableSet<StateflowNodeBase> getNodes() {
		return new UnmodifiableSet<>(nodes);
	}

	/** Adds the node as a child of this one. */
	public void addNode(StateflowNodeBase node) {
		nodes.add(node);
		node.setParent(this);
	}
}
