package org.solmerio.lib.simulink.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The data types of block ports, as resolved for a model.
 */
public class SimulinkResolvedDataTypes {

	private final Map<SimulinkBlock, Map<String, String>> inputDataTypes = new HashMap<>();
	private final Map<SimulinkBlock, Map<String, String>> outputDataTypes = new HashMap<>();

	public void setInputDataType(SimulinkBlock block, String portIndex, String dataType) {
		inputDataTypes.computeIfAbsent(block, key -> new HashMap<>()).put(portIndex, dataType);
	}

	public void setOutputDataType(SimulinkBlock block, String portIndex, String dataType) {
		outputDataTypes.computeIfAbsent(block, key -> new HashMap<>()).put(portIndex, dataType);
	}

	/** Returns the data type of the block's input port, or null if it is unknown. */
	public String getInputDataType(SimulinkBlock block, String portIndex) {
		return inputDataTypes.getOrDefault(block, Collections.emptyMap()).get(portIndex);
	}

	/** Returns the data type of the block's output port, or null if it is unknown. */
	public String getOutputDataType(SimulinkBlock block, String portIndex) {
		return outputDataTypes.getOrDefault(block, Collections.emptyMap()).get(portIndex);
	}
}
