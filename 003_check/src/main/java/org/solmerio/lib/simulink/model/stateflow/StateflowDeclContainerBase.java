package org.solmerio.lib.simulink.model.stateflow;

import java.util.LinkedHashSet;
import java.util.Set;

import org.solmerio.lib.commons.collections.UnmodifiableSet;
import org.solmerio.lib.simulink.model.ParameterizedElementBase;

/**
 * Base class of Stateflow elements that declare data.
 * 
 * @param <P> The type of the parent.
 */
public abstract class StateflowDeclContainerBase<P> extends ParameterizedElementBase {

	private P parent;
	private final Set<StateflowData> data = new LinkedHashSet<>();

	public P getParent() {
		return parent;
	}

	void setParent(P parent) {
		this.parent = parent;
	}

	/** Returns the data declared here. */
	public UnmodifiableSet<StateflowData> getData() {
		return new UnmodifiableSet<>(data);
	}

	public void addData(StateflowData data) {
		this.data.add(data);
	}
}
