package org.solmerio.lib.simulink.model;

import java.util.LinkedHashSet;
import java.util.Set;

import org.solmerio.lib.commons.collections.UnmodifiableSet;

/**
 * A Simulink block. Its type and name are its parameters "BlockType" and "Name".
 */
public class SimulinkBlock extends ParameterizedElementBase {

	private SimulinkBlock parent;
	private final Set<SimulinkBlock> subBlocks = new LinkedHashSet<>();

	public SimulinkBlock(String type, String name) {
		setParameter("BlockType", type);
		setParameter("Name", name);
	}

	public String getType() {
		return getParameter("BlockType");
	}

	public SimulinkBlock getParent() {
		return parent;
	}

	public UnmodifiableSet<SimulinkBlock> getSubBlocks() {
		return new UnmodifiableSet<>(subBlocks);
	}

	/** Adds the block as a sub-block of this one. */
	public void addSubBlock(SimulinkBlock block) {
		subBlocks.add(block);
		block.parent = this;
	}
}
