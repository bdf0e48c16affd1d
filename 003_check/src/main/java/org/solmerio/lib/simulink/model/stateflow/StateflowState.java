package org.solmerio.lib.simulink.model.stateflow;

import java.util.LinkedHashSet;
import java.util.Set;

import org.solmerio.lib.commons.collections.UnmodifiableSet;

/**
 * A Stateflow state. A MATLAB function is a state whose parameter "eml.isEML" is "1", with its code in
 * "eml.script".
 */
public class StateflowState extends StateflowNodeBase implements IStateflowNodeContainer<IStateflowNodeContainer<?>> {

	private final Set<StateflowNodeBase> nodes = new LinkedHashSet<>();

	@Override
	public UnmodifiableSet<StateflowNodeBase> getNodes() {
		return new UnmodifiableSet<>(nodes);
	}

	public boolean isMatlabFunction() {
		return "1".equals(getParameter("eml.isEML"));
	}

	/** Returns the machine of the state's chart. */
	public StateflowMachine getMachine() {
		Object container = getParent();
		while (container instanceof StateflowState) {
			container = ((StateflowState) container).getParent();
		}
		return ((StateflowChart) container).getParent();
	}

	/** Adds the node as a child of this one. */
	public void addNode(StateflowNodeBase node) {
		nodes.add(node);
		node.setParent(this);
	}
}
