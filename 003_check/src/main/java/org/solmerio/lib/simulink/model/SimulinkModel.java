package org.solmerio.lib.simulink.model;

/**
 * A Simulink model, the root block of its blocks.
 */
public class SimulinkModel extends SimulinkBlock {

	private final String uniformPath;

	public SimulinkModel(String uniformPath) {
		super("Model", uniformPath);
		this.uniformPath = uniformPath;
	}

	/** Returns the path of the model's file. */
	public String getUniformPath() {
		return uniformPath;
	}
}
