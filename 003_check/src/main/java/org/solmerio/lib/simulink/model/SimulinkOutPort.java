package org.solmerio.lib.simulink.model;

/**
 * Output port of a block.
 */
public class SimulinkOutPort {

	private final String index;

	public SimulinkOutPort(String index) {
		this.index = index;
	}

	/** Returns the port's number, starting at "1". */
	public String getIndex() {
		return index;
	}
}
