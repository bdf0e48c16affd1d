package org.solmerio.lib.simulink.util;

import java.util.List;

import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.simulink.model.SimulinkBlock;
import org.solmerio.lib.simulink.model.SimulinkInPort;
import org.solmerio.lib.simulink.model.SimulinkOutPort;

/**
 * Utility methods for Simulink blocks.
 */
public class SimulinkUtils {

	/** Returns the Inport blocks among the block's sub-blocks. */
	public static List<SimulinkBlock> getAllInportPortBlocks(SimulinkBlock block) {
		return CollectionUtils.filter(block.getSubBlocks(), subBlock -> "Inport".equals(subBlock.getType()));
	}

	/** Returns the Outport blocks among the block's sub-blocks. */
	public static List<SimulinkBlock> getAllOutportPortBlocks(SimulinkBlock block) {
		return CollectionUtils.filter(block.getSubBlocks(), subBlock -> "Outport".equals(subBlock.getType()));
	}

	/** Returns the input port of the enclosing block that the Inport block stands for, by its "Port". */
	public static SimulinkInPort resolveInportOfSubsystemInportBlock(SimulinkBlock inportBlock) {
		return new SimulinkInPort(inportBlock.getParameter("Port"));
	}

	/** Returns the output port of the enclosing block that the Outport block stands for, by its "Port". */
	public static SimulinkOutPort resolveOutportOfSubsystemOutportBlock(SimulinkBlock outportBlock) {
		return new SimulinkOutPort(outportBlock.getParameter("Port"));
	}
}
