package org.solmerio.lib.simulink.util;

import org.solmerio.lib.simulink.model.SimulinkBlock;
import org.solmerio.lib.simulink.model.stateflow.StateflowBlock;

/**
 * Utility methods for Stateflow.
 */
public class StateflowUtils {

	/** Returns whether the block is a MATLAB Function block. */
	public static boolean isMatlabFunctionBlock(SimulinkBlock block) {
		return block instanceof StateflowBlock && "MATLAB Function".equals(block.getParameter("SFBlockType"));
	}
}
