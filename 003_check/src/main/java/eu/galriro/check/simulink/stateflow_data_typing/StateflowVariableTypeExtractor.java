/*
 * Resolves the declared data type of a Stateflow variable by name. Lookup climbs from a
 * declaration container through its parents to the first one declaring the name and returns its
 * "dataType" string, with three exceptions: chart-level data marked "Inherit: Same as Simulink" is
 * resolved through data store memory blocks or the chart's ports and the injected resolved types,
 * "type(x)" references are followed recursively with a set of visited names to stop cycles, and
 * function inputs or outputs inheriting from the chart give "Unknown". For transitions, the start
 * container is first chosen from the parents of source and destination. Results are a type string,
 * "Unknown", or null when no container declares the name.
 */
package eu.galriro.check.simulink.stateflow_data_typing;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.collections.UnmodifiableSet;
import org.solmerio.lib.simulink.model.SimulinkBlock;
import org.solmerio.lib.simulink.model.SimulinkInPort;
import org.solmerio.lib.simulink.model.SimulinkOutPort;
import org.solmerio.lib.simulink.model.SimulinkResolvedDataTypes;
import org.solmerio.lib.simulink.model.stateflow.IStateflowNodeContainer;
import org.solmerio.lib.simulink.model.stateflow.StateflowChart;
import org.solmerio.lib.simulink.model.stateflow.StateflowData;
import org.solmerio.lib.simulink.model.stateflow.StateflowDeclContainerBase;
import org.solmerio.lib.simulink.model.stateflow.StateflowNodeBase;
import org.solmerio.lib.simulink.model.stateflow.StateflowTransition;
import org.solmerio.lib.simulink.util.SimulinkUtils;

/**
 * Provides functionality to determine the type of a Stateflow variable. Type determination is properly implemented only
 * for variables declared in {@link StateflowDeclContainerBase}, assuming that variable names are unique within the
 * scope of one node. For {@link StateflowTransition}, the type is looked up in the least common ancestor container of
 * source and destination, which only works for the common use cases, and a string stating that the type is unknown is
 * returned otherwise.
 */
public class StateflowVariableTypeExtractor {

	/**
	 * Values of a data's "dataType" parameter that get special handling instead of being returned
	 * as they are.
	 */
	public static final String INHERIT_SAME_AS_SIMULINK = "Inherit: Same as Simulink";
	public static final String INHERIT_FROM_DEFINITION_IN_CHART = "Inherit: From definition in chart";

	/**
	 * Resolved port data types for the whole model, used only for chart input and output data
	 * inheriting from Simulink.
	 */
	private final SimulinkResolvedDataTypes resolvedTypesForModel;

	public StateflowVariableTypeExtractor(SimulinkResolvedDataTypes resolvedTypesForModel) {
		this.resolvedTypesForModel = resolvedTypesForModel;
	}

	/**
	 * Determines the type of the given variable name in the scope of a {@link StateflowDeclContainerBase}. Returns a
	 * String representing the type or null if variable cannot be found.
	 */
	public String determineType(String variableName, StateflowDeclContainerBase<?> node) {
		// Starts with an empty set of names already followed through type(...) references.
		return determineTypeRecursive(variableName, node, new HashSet<>());
	}

	/**
	 * ignoreVarNames holds the names whose type(...) references led to this call; a reference back
	 * to one of them ends in "Unknown" instead of endless recursion.
	 */
	private String determineTypeRecursive(String variableName, StateflowDeclContainerBase<?> node,
			Set<String> ignoreVarNames) {
		StateflowDeclContainerBase<?> currentNode = node;
		while (currentNode != null) {
			UnmodifiableSet<StateflowData> data = currentNode.getData();
			// Containers without data are skipped by moving to the parent; the cast expects each
			// parent to be a declaration container again, and the loop ends once getParent returns
			// null.
			if (data == null) {
				currentNode = (StateflowDeclContainerBase<?>) currentNode.getParent();
				continue;
			}
			// The first match is taken, relying on variable names being unique within one
			// container.
			Optional<StateflowData> variableEntry = data.stream().filter(e -> e.getName().equals(variableName))
					.findAny();
			if (variableEntry.isPresent()) {
				String type = variableEntry.get().getParameter("dataType");
				// Only chart-level data is resolved from Simulink; the same value on any other
				// container falls through and is returned as the raw string.
				if (type.equals(INHERIT_SAME_AS_SIMULINK) && currentNode instanceof StateflowChart) {
					return determineTypeFromSimulink(variableName, variableEntry.get(), (StateflowChart) currentNode);
				}
				// Example: dataType "type( speed )" gives referenceVarName "speed", and lookup
				// restarts at the current container with the current name added to the ignored
				// set; for a with type(b) and b with type(a), the call for b sees a in the set and
				// returns "Unknown".
				if (type.startsWith("type(") && type.endsWith(")")) {
					String referenceVarName = type.substring("type(".length(), type.length() - 1).trim();
					if (ignoreVarNames.contains(referenceVarName)) {
						return "Unknown";
					}
					Set<String> ignoredVariables = new HashSet<>(ignoreVarNames);
					ignoredVariables.add(variableName);
					return determineTypeRecursive(referenceVarName, currentNode, ignoredVariables);
				}
				/* Function input/output data inheriting its type from the chart is not resolved. */
				if (type.equals(INHERIT_FROM_DEFINITION_IN_CHART) && isFunctionInputOrOutputData(variableEntry.get())) {
					return "Unknown";
				}
				return type;
			} else {
				currentNode = (StateflowDeclContainerBase<?>) currentNode.getParent();
			}
		}
		// Reached when no container up to the root declares the name.
		return null;
	}

	private static boolean isFunctionInputOrOutputData(StateflowData data) {
		String dataScope = data.getParameter("scope");
		return "FUNCTION_INPUT_DATA".equals(dataScope) || "FUNCTION_OUTPUT_DATA".equals(dataScope);
	}

	/**
	 * The data's "scope" parameter decides where Simulink holds the type; any scope other than the
	 * three below gives "Unknown".
	 */
	private String determineTypeFromSimulink(String variableName, StateflowData stateflowData, StateflowChart chart) {
		String scope = stateflowData.getParameter("scope");
		if (scope.equals("DATA_STORE_MEMORY_DATA")) {
			return determineTypeFromSimulinkDataStore(variableName, chart);
		}
		if (scope.equals("OUTPUT_DATA")) {
			return determineTypeFromSimulinkOutport(variableName, chart);
		}
		if (scope.equals("INPUT_DATA")) {
			return determineTypeFromSimulinkInport(variableName, chart);
		}
		return "Unknown";
	}

	private static String determineTypeFromSimulinkDataStore(String variableName, StateflowChart chart) {
		// Searches the subsystem holding the chart block, then each enclosing subsystem outward,
		// for a DataStoreMemory block whose DataStoreName equals the variable; the innermost match
		// wins, and a match without OutDataTypeStr gives "Unknown".
		SimulinkBlock parent = chart.getStateflowBlock().getParent();
		while (parent != null) {
			for (SimulinkBlock subBlock : CollectionUtils.filter(parent.getSubBlocks(),
					block -> block.getType().equals("DataStoreMemory"))) {
				if (!variableName.equals(subBlock.getParameter("DataStoreName"))) {
					continue;
				}
				String type = subBlock.getParameter("OutDataTypeStr");
				return (type != null) ? type : "Unknown";
			}
			parent = parent.getParent();
		}
		return "Unknown";
	}

	private String determineTypeFromSimulinkInport(String variableName, StateflowChart chart) {
		// Inport blocks of the chart block are matched by their "Name" parameter; the match is
		// mapped to the chart block's input port, whose index keys the resolved type lookup.
		List<SimulinkBlock> inportBlocks = SimulinkUtils.getAllInportPortBlocks(chart.getStateflowBlock());
		Optional<SimulinkBlock> variableInportBlock = inportBlocks.stream()
				.filter(i -> variableName.equals(i.getParameter("Name"))).findAny();
		if (variableInportBlock.isPresent()) {
			SimulinkInPort chartSubsystemInport = SimulinkUtils
					.resolveInportOfSubsystemInportBlock(variableInportBlock.get());
			String portId = chartSubsystemInport.getIndex();
			return resolvedTypesForModel.getInputDataType(chart.getStateflowBlock(), portId);
		}
		return "Unknown";
	}

	private String determineTypeFromSimulinkOutport(String variableName, StateflowChart chart) {
		// Mirrors the inport case for output data, using the chart block's output port index.
		List<SimulinkBlock> outports = SimulinkUtils.getAllOutportPortBlocks(chart.getStateflowBlock());
		Optional<SimulinkBlock> variableOutportBlock = outports.stream()
				.filter(o -> variableName.equals(o.getParameter("Name"))).findAny();
		if (variableOutportBlock.isPresent()) {
			SimulinkOutPort chartSubsystemOutport = SimulinkUtils
					.resolveOutportOfSubsystemOutportBlock(variableOutportBlock.get());
			String portId = chartSubsystemOutport.getIndex();
			return resolvedTypesForModel.getOutputDataType(chart.getStateflowBlock(), portId);
		}
		return "Unknown";
	}

	/**
	 * Determines the type of the given variable name in the scope of a {@link StateflowTransition}. Returns a
	 * String representing the type or null if variable cannot be found.
	 */
	public String determineType(String variableName, StateflowTransition transition) {

		// A transition declares no data, so lookup starts from the container that encloses its
		// endpoints.
		IStateflowNodeContainer<?> parentContainer = determineParentContainer(transition);
		if (parentContainer == null) {
			return "Unknown";
		}
		// A container that cannot declare data gives "Unknown" rather than null.
		if (parentContainer instanceof StateflowDeclContainerBase) {
			return determineType(variableName, (StateflowDeclContainerBase<?>) parentContainer);
		}

		return "Unknown";
	}

	private static IStateflowNodeContainer<?> determineParentContainer(StateflowTransition transition) {
		StateflowNodeBase src = transition.getSrc();
		StateflowNodeBase dst = transition.getDst();

		// A transition with one endpoint, such as a default transition without a source, uses that
		// endpoint's parent.
		if (src == null && dst == null) {
			return null;
		}
		if (src == null) {
			return (IStateflowNodeContainer<?>) dst.getParent();
		}
		if (dst == null) {
			return (IStateflowNodeContainer<?>) src.getParent();
		}

		return determineLeastCommonAncestor(src, dst);
	}

	private static IStateflowNodeContainer<?> determineLeastCommonAncestor(StateflowNodeBase n1,
			StateflowNodeBase n2) {
		// Fast path for endpoints sharing a parent; a transition between sibling states A and B in
		// chart C returns C.
		if (n1.getParent() == n2.getParent()) {
			return (IStateflowNodeContainer<?>) n1.getParent();
		}
		// Collects n1's ancestor containers starting at its parent and stopping at the first
		// parent that is not a node container; the climb from n2's parent then returns the first
		// container found in that set, which is the nearest shared one.
		IStateflowNodeContainer<?> p1 = (IStateflowNodeContainer<?>) n1.getParent();
		Set<IStateflowNodeContainer<?>> n1Ancestors = new HashSet<>();
		while (p1 != null) {
			n1Ancestors.add(p1);
			if (p1.getParent() instanceof IStateflowNodeContainer<?>) {
				p1 = (IStateflowNodeContainer<?>) p1.getParent();
			} else {
				break;
			}
		}
		IStateflowNodeContainer<?> p2 = (IStateflowNodeContainer<?>) n2.getParent();
		while (p2 != null) {
			if (n1Ancestors.contains(p2)) {
				return p2;
			}
			if (p2.getParent() instanceof IStateflowNodeContainer<?>) {
				p2 = (IStateflowNodeContainer<?>) p2.getParent();
			} else {
				break;
			}
		}
		// No shared container was found, which the caller turns into "Unknown".
		return null;
	}

}
