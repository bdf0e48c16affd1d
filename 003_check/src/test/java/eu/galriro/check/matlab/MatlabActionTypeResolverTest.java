/*
 * Tests MatlabActionTypeResolver, which infers the data types of variables and expressions in
 * MATLAB action text of a Stateflow state or transition. The fixture builds a model with a
 * subsystem holding the chart block, which has Inport and Outport blocks, plus a data store at
 * model level. It declares chart data of several scopes and adds one state. Port types come from
 * SimulinkResolvedDataTypes. Each test parses text through resolve or one of the from factories
 * and compares the inferred type names, where "UNKNOWN" means no type was found.
 */
package eu.galriro.check.matlab;

import static eu.galriro.check.matlab.MatlabActionParserTest.tokens;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import eu.galriro.check.simulink.stateflow_data_typing.StateflowVariableTypeExtractor;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.solmerio.lib.simulink.model.SimulinkBlock;
import org.solmerio.lib.simulink.model.SimulinkModel;
import org.solmerio.lib.simulink.model.SimulinkResolvedDataTypes;
import org.solmerio.lib.simulink.model.stateflow.StateflowBlock;
import org.solmerio.lib.simulink.model.stateflow.StateflowChart;
import org.solmerio.lib.simulink.model.stateflow.StateflowData;
import org.solmerio.lib.simulink.model.stateflow.StateflowDeclContainerBase;
import org.solmerio.lib.simulink.model.stateflow.StateflowMachine;
import org.solmerio.lib.simulink.model.stateflow.StateflowState;
import org.solmerio.lib.simulink.model.stateflow.StateflowTransition;

class MatlabActionTypeResolverTest {

	/**
	 * JUnit Jupiter creates a new test instance for each test method by default, so every test
	 * gets a fresh model; parameters that one test sets, such as SFBlockType, never reach another
	 * test.
	 */
	private final SimulinkModel model = new SimulinkModel("models/test.slx");
	private final StateflowChart chart = new StateflowChart(new StateflowMachine(model));
	/**
	 * The StateflowBlock constructor registers itself on the chart, so chart.getStateflowBlock()
	 * returns this block from here on.
	 */
	private final StateflowBlock chartBlock = new StateflowBlock("Chart", chart);
	private final StateflowState state = new StateflowState();
	private final SimulinkResolvedDataTypes resolvedTypes = new SimulinkResolvedDataTypes();

	/** A chart in a subsystem with an input, an output and a data store, and a state in the chart. */
	MatlabActionTypeResolverTest() {
		SimulinkBlock subsystem = new SimulinkBlock("SubSystem", "Sub");
		model.addSubBlock(subsystem);
		subsystem.addSubBlock(chartBlock);
		// The data store sits at model level, outside the subsystem, and its OutDataTypeStr of
		// uint8 is the type the tests expect for the chart data "store".
		model.addSubBlock(block("DataStoreMemory", "Store", "DataStoreName", "store", "OutDataTypeStr", "uint8"));
		// The "Port" values must match the port indexes given to resolvedTypes below: "in" is
		// expected to get int32 from input port 1, and "out" to get single from output port 2.
		chartBlock.addSubBlock(block("Inport", "in", "Port", "1"));
		chartBlock.addSubBlock(block("Outport", "out", "Port", "2"));
		resolvedTypes.setInputDataType(chartBlock, "1", "int32");
		resolvedTypes.setOutputDataType(chartBlock, "2", "single");
		// With INHERIT_SAME_AS_SIMULINK the expected types come from the Simulink side: port types
		// for input and output data, and the data store block for data store data.
		declare(chart, "in", StateflowVariableTypeExtractor.INHERIT_SAME_AS_SIMULINK, "INPUT_DATA");
		declare(chart, "out", StateflowVariableTypeExtractor.INHERIT_SAME_AS_SIMULINK, "OUTPUT_DATA");
		declare(chart, "store", StateflowVariableTypeExtractor.INHERIT_SAME_AS_SIMULINK, "DATA_STORE_MEMORY_DATA");
		declare(chart, "c", "int16", "LOCAL_DATA");
		// r refers to c's type, so "z = r" expects int16; a and b refer to each other, a cycle for
		// which the tests expect UNKNOWN.
		declare(chart, "r", "type(c)", "LOCAL_DATA");
		declare(chart, "a", "type(b)", "LOCAL_DATA");
		declare(chart, "b", "type(a)", "LOCAL_DATA");
		// loc's type is meant to come from its assignments in the chart: after "loc = 1" and then
		// "loc = 'x'", the expected type is char.
		declare(chart, "loc", "Inherit: From definition in chart", "LOCAL_DATA");
		// addNode makes the chart the state's parent, so the resolver can reach the chart's data
		// from the state.
		chart.addNode(state);
		declare(state, "s", "boolean", "LOCAL_DATA");
	}

	/**
	 * The parameters alternate between name and value, so block("Inport", "in", "Port", "1") sets
	 * Port to "1"; an odd count throws ArrayIndexOutOfBoundsException on the missing value.
	 */
	private static SimulinkBlock block(String type, String name, String... parameters) {
		SimulinkBlock block = new SimulinkBlock(type, name);
		for (int i = 0; i < parameters.length; i += 2) {
			block.setParameter(parameters[i], parameters[i + 1]);
		}
		return block;
	}

	/**
	 * Declares data with the "dataType" and "scope" parameters that the resolver reads.
	 */
	private static void declare(StateflowDeclContainerBase<?> container, String name, String dataType, String scope) {
		StateflowData data = new StateflowData(name);
		data.setParameter("dataType", dataType);
		data.setParameter("scope", scope);
		container.addData(data);
	}

	private MatlabActionTypeResolver resolve(String text) throws MatlabActionParserException {
		return MatlabActionTypeResolver.from(tokens(text), state, resolvedTypes);
	}

	@Test
	void infersDeclaredAndReferencedTypes() throws MatlabActionParserException {
		// "x = in + out" mixes int32 and single, and x is expected to have no type; w copies the
		// cyclic a, so it is UNKNOWN as well.
		MatlabActionTypeResolver resolver = resolve("x = in + out\ny = store + s\nz = r\nw = a");
		assertEquals("int32", resolver.inferDataTypeOf("in"));
		assertEquals("single", resolver.inferDataTypeOf("out"));
		assertEquals("UNKNOWN", resolver.inferDataTypeOf("x"));
		assertEquals("uint8", resolver.inferDataTypeOf("store"));
		assertEquals("boolean", resolver.inferDataTypeOf("s"));
		assertEquals("int16", resolver.inferDataTypeOf("z"));
		assertEquals("UNKNOWN", resolver.inferDataTypeOf("a"));
		assertEquals("UNKNOWN", resolver.inferDataTypeOf("w"));
	}

	@Test
	void infersTypesOfExpressions() throws MatlabActionParserException {
		// Expected results: a comparison gives boolean; int16(u) casts to int16; the undeclared v
		// takes int16 from its partner c in "v + c"; ~q gives boolean; the undeclared g keeps
		// double, the type of its first assignment 1.
		MatlabActionTypeResolver resolver = resolve("t = c > 2.5\nn = int16(u)\nm = v + c\nk = ~q\nloc = 1\nloc = 'x'\n"
				+ "g = 1\ng = 'x'");
		assertEquals("boolean", resolver.inferDataTypeOf("t"));
		assertEquals("int16", resolver.inferDataTypeOf("n"));
		assertEquals("int16", resolver.inferDataTypeOf("v"));
		assertEquals("int16", resolver.inferDataTypeOf("m"));
		assertEquals("boolean", resolver.inferDataTypeOf("k"));
		assertEquals("char", resolver.inferDataTypeOf("loc"));
		assertEquals("double", resolver.inferDataTypeOf("g"));
		// The root's first child is the first statement "t = c > 2.5", and that statement's second
		// child is the comparison on its right-hand side.
		MatlabActionAstNode comparison = resolver.getRootNode().getChildren().get(0).getChildren().get(1);
		assertEquals("boolean", resolver.inferDataTypeOf(comparison));
	}

	@Test
	void infersTypesOnTransition() throws MatlabActionParserException {
		StateflowState other = new StateflowState();
		chart.addNode(other);
		// For a transition the resolver works from the transition's nodes; both are in the chart,
		// so c is visible and "x = c" gives int16.
		MatlabActionTypeResolver resolver = MatlabActionTypeResolver.from(tokens("x = c"),
				new StateflowTransition(state, other), resolvedTypes);
		assertEquals("int16", resolver.inferDataTypeOf("x"));
	}

	@Test
	void emptyInputGivesUnknown() throws MatlabActionParserException {
		MatlabActionTypeResolver resolver = resolve("\n\n");
		// Text made only of newlines gives the shared EMPTY_ROOT_NODE, which assertSame checks by
		// identity, and no name gets a type.
		assertSame(MatlabActionTypeResolver.EMPTY_ROOT_NODE, resolver.getRootNode());
		assertEquals("UNKNOWN", resolver.inferDataTypeOf("c"));
	}

	@Test
	void resolvesEachBodyOfMatlabFunction() throws MatlabActionParserException {
		// These two parameters mark the chart block and the state as MATLAB functions; without
		// them both factories fail, as the last test shows.
		chartBlock.setParameter("SFBlockType", "MATLAB Function");
		state.setParameter("eml.isEML", "1");
		// The script holds escaped "\n" sequences instead of line breaks, and the factories are
		// expected to split them into lines: a nested function "inner", its enclosing "outer", and
		// top-level code after both.
		state.setParameter("eml.script", "function y = outer(u)\\ny = int8(u);\\nfunction z = inner(w)\\n"
				+ "z = w > 1;\\nend\\nend\\nk = 2.5\\n");
		for (List<MatlabActionTypeResolver> resolvers : List.of(
				MatlabActionTypeResolver.fromMatlabFunctionBlock(chartBlock, resolvedTypes),
				MatlabActionTypeResolver.fromMatlabFunctionNode(state, resolvedTypes))) {
			// Each factory is expected to give three resolvers: the inner function body first,
			// then the outer body, where the inner function's z is not visible, and then the
			// top-level code.
			assertEquals(3, resolvers.size());
			assertEquals("boolean", resolvers.get(0).inferDataTypeOf("z"));
			assertEquals("int8", resolvers.get(1).inferDataTypeOf("y"));
			assertEquals("UNKNOWN", resolvers.get(1).inferDataTypeOf("z"));
			assertEquals("double", resolvers.get(2).inferDataTypeOf("k"));
		}
	}

	@Test
	void matlabFunctionMethodsNeedMatlabFunctions() {
		// In a fresh fixture neither SFBlockType nor eml.isEML is set, so both factories are
		// expected to fail with an AssertionError.
		assertThrows(AssertionError.class, () -> MatlabActionTypeResolver.fromMatlabFunctionBlock(chartBlock,
				resolvedTypes));
		assertThrows(AssertionError.class, () -> MatlabActionTypeResolver.fromMatlabFunctionNode(state,
				resolvedTypes));
	}
}
