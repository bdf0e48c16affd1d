package org.solmerio.lib.simulink.model;

/**
 * Input port of a block.
 */
public class SimulinkInPort {

	private final String index;

	public SimulinkInPort(String index) {
		this.index = index;
	}

	/** Returns the port's number, starting at "1". */
	public String getIndex() {
		return index;
	}
}
