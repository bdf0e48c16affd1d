package org.solmerio.lib.simulink.model.stateflow;

/**
 * Base class of the nodes of a chart, which transitions connect. The parent is the containing chart or
 * state.
 */
public abstract class StateflowNodeBase extends StateflowDeclContainerBase<IStateflowNodeContainer<?>> {
	// nothing more than the base class
}
