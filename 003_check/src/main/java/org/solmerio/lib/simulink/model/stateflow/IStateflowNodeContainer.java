package org.solmerio.lib.simulink.model.stateflow;

import org.solmerio.lib.commons.collections.UnmodifiableSet;

/**
 * A Stateflow element that contains nodes.
 * 
 * @param <P> The type of the parent.
 */
public interface IStateflowNodeContainer<P> {

	P getParent();

	UnmodifiableSet<StateflowNodeBase> getNodes();
}
