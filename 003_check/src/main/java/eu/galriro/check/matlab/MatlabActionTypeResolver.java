/*
 * Parses Matlab action text from a Stateflow state, a transition or a Matlab function block into
 * an AST and infers a data type string for each node and variable. The factory methods strip
 * leading line ends, fall back to an empty statement list for empty or non-Matlab input, and
 * otherwise parse and run one bottom-up typing pass. Two maps hold the shared state: types per AST
 * node and types per variable name. Variable types come from the chart through the type extractor,
 * from explicit typed declarations, from assignments, and from the other operand of binary
 * operations. The query methods report UNKNOWN whenever no type has been recorded.
 */
package eu.galriro.check.matlab;

import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.scanner.ETokenType;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.shallowparser.TokenStreamUtils;
import eu.galriro.check.simulink.stateflow_data_typing.StateflowVariableTypeExtractor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.solmerio.lib.simulink.model.SimulinkBlock;
import org.solmerio.lib.simulink.model.SimulinkResolvedDataTypes;
import org.solmerio.lib.simulink.model.stateflow.StateflowState;
import org.solmerio.lib.simulink.model.stateflow.StateflowTransition;

public class MatlabActionTypeResolver {

	/**
	 * Returned by the queries when nothing is recorded, and stored for arithmetic nodes whose
	 * operand types differ.
	 */
	public static final String UNKNOWN_TYPE = "UNKNOWN";

	public static final String BOOLEAN_TYPE = "boolean";

	public static final String DEFAULT_NUMBER_TYPE = "double";

	public static final String STRING_TYPE = "char";

	public static final String DATETIME_TYPE = "datetime";

	/**
	 * Shared by every resolver built from empty or non-Matlab input; it has no children, so a
	 * typing pass over it records nothing.
	 */
	public static final MatlabActionAstNode EMPTY_ROOT_NODE = new MatlabActionAstNode(
			EMatlabActionEntityType.STATEMENT_LIST, Collections.emptyList(), Collections.emptyList());
	/**
	 * Values can be null when an assignment's right side had no type, so readers must not rely on
	 * containsKey alone.
	 */
	private final Map<String, String> variableDataTypes = new HashMap<>();
	/**
	 * Filled bottom-up, so a parent node's deduction can read the types its children already
	 * stored.
	 */
	private final Map<MatlabActionAstNode, String> astNodeDataTypes = new HashMap<>();
	// Variables whose type is inherited from the chart definition; assignments overwrite their type.
	private final Set<String> localDefinedVariables = new HashSet<>();
	private StateflowVariableTypeExtractor typeExtractor;
	private MatlabActionAstNode rootNode;

	/**
	 * The constructors set exactly one of state and transition; determineType consults state
	 * first.
	 */
	private StateflowState state = null;
	private StateflowTransition transition = null;

	private MatlabActionTypeResolver(MatlabActionAstNode rootNode, StateflowState state,
			SimulinkResolvedDataTypes resolvedDataTypes) {
		this.rootNode = rootNode;
		this.state = state;
		typeExtractor = new StateflowVariableTypeExtractor(resolvedDataTypes);
	}

	private MatlabActionTypeResolver(MatlabActionAstNode rootNode, StateflowTransition transition,
			SimulinkResolvedDataTypes resolvedDataTypes) {
		this.rootNode = rootNode;
		this.transition = transition;
		typeExtractor = new StateflowVariableTypeExtractor(resolvedDataTypes);
	}
	
	/** Creates a new {@link MatlabActionTypeResolver} from Matlab tokens and the parent state. */
	public static MatlabActionTypeResolver from(List<IToken> tokens, StateflowState state, SimulinkResolvedDataTypes simulinkResolvedDataTypes)
			throws MatlabActionParserException {
		// Leading line ends are dropped so that the emptiness and language checks see the first
		// real token.
		while(TokenStreamUtils.startsWith(tokens, ETokenType.EOL)) {
			tokens = tokens.subList(1, tokens.size());
		}

		// No parsing happens on this path, so empty or non-Matlab input never raises the parser
		// exception.
		if(tokens.isEmpty() || TokenStreamUtils.getLanguage(tokens) != ELanguage.MATLAB)
			return new MatlabActionTypeResolver(EMPTY_ROOT_NODE, state, simulinkResolvedDataTypes);
		
		MatlabActionAstNode rootNode = new MatlabActionParser(tokens).parse();
		MatlabActionTypeResolver resolver = new MatlabActionTypeResolver(rootNode, state, simulinkResolvedDataTypes);
		// The first typing pass runs here, so node queries work right after construction.
		resolver.deduceTypesRecursively(rootNode);
		return resolver;
	}
	
	/** Creates a new {@link MatlabActionTypeResolver} from Matlab tokens and the parent transition. */
	public static MatlabActionTypeResolver from(List<IToken> tokens, StateflowTransition transition,
			SimulinkResolvedDataTypes simulinkResolvedDataTypes) throws MatlabActionParserException {
		// Same stripping and fallback as the state variant; only the chart context used for
		// variable lookups differs.
		while (TokenStreamUtils.startsWith(tokens, ETokenType.EOL)) {
			tokens = tokens.subList(1, tokens.size());
		}

		if (tokens.isEmpty() || TokenStreamUtils.getLanguage(tokens) != ELanguage.MATLAB)
			return new MatlabActionTypeResolver(EMPTY_ROOT_NODE, transition, simulinkResolvedDataTypes);

		MatlabActionAstNode rootNode = new MatlabActionParser(tokens).parse();
		MatlabActionTypeResolver resolver = new MatlabActionTypeResolver(rootNode, transition, simulinkResolvedDataTypes);
		resolver.deduceTypesRecursively(rootNode);
		return resolver;
	}

	/**
	 * Creates a list of {@link MatlabActionTypeResolver} over the methods inside a Matlab function
	 * block.
	 */
	public static List<MatlabActionTypeResolver> fromMatlabFunctionBlock(SimulinkBlock matlabFunctionBlock, SimulinkResolvedDataTypes simulinkResolvedDataTypes)
			throws MatlabActionParserException {

		// Without a state to look variables up in, no resolver can be built, so the result is an
		// empty list.
		Optional<StateflowState> state = MatlabFunctionBlockCodeExtractionUtils
				.extractStateflowStateFromMatlabFunctionBlock(matlabFunctionBlock);

		if (!state.isPresent()) {
			return Collections.emptyList();
		}

		List<List<IToken>> methodBodies = MatlabFunctionBlockCodeExtractionUtils
				.extractMethodBodiesFromMatlabFunctionBlock(matlabFunctionBlock);

		ArrayList<MatlabActionTypeResolver> typeResolvers = new ArrayList<>();
		// Each method body gets its own resolver and maps, but all of them use the same state for
		// chart lookups.
		for (List<IToken> methodBody : methodBodies) {
			typeResolvers.add(from(methodBody, state.get(), simulinkResolvedDataTypes));
		}

		return typeResolvers;
	}

	/**
	 * Creates a list of {@link MatlabActionTypeResolver} over the methods inside a state with a
	 * Matlab function inscription.
	 */
	public static List<MatlabActionTypeResolver> fromMatlabFunctionNode(StateflowState matlabFunctionNode, SimulinkResolvedDataTypes simulinkResolvedDataTypes)
			throws MatlabActionParserException {
		// Fails fast for nodes that are not Matlab functions, before any method body is extracted.
		CCSMAssert.isTrue(matlabFunctionNode.isMatlabFunction(),
				"Method must be called with \"Matlab Function\" Stateflow nodes only");

		List<List<IToken>> methodBodies = MatlabFunctionBlockCodeExtractionUtils
				.extractMethodBodiesFromEmlScriptParameter(matlabFunctionNode);

		ArrayList<MatlabActionTypeResolver> typeResolvers = new ArrayList<>();
		for (List<IToken> methodBody : methodBodies) {
			typeResolvers.add(from(methodBody, matlabFunctionNode, simulinkResolvedDataTypes));
		}

		return typeResolvers;
	}

	/** Returns the data type of the supplied variable. */
	public String inferDataTypeOf(String variableName) {
		// Reruns the whole pass, so uses that come before a variable's typing statement can pick
		// up its type, e.g. in "y = x; x = int8(1)" the first pass leaves x untyped in statement
		// one, while the rerun reads int8 from the variable map when the chart does not know x.
		deduceTypesRecursively(rootNode);
		// An assignment of an untyped value records null, which getOrDefault would return.
		return Objects.requireNonNullElse(variableDataTypes.get(variableName), UNKNOWN_TYPE);
	}

	/** Returns the data type of the AstNode. */
	public String inferDataTypeOf(MatlabActionAstNode astNode) {
		// Does not rerun the pass; it reflects whatever passes have already run.
		return Objects.requireNonNullElse(astNodeDataTypes.get(astNode), UNKNOWN_TYPE);
	}

	public MatlabActionAstNode getRootNode() {
		return rootNode;
	}


	/**
	 * Traverses the AST recursively and tries to deduct the type for each node and saves it to an
	 * internal Map.
	 */
	public void deduceTypesRecursively(MatlabActionAstNode astNode) {
		// Post-order traversal: children are typed before their parent reads them, and siblings
		// are processed left to right.
		for (MatlabActionAstNode child : astNode.getChildren()) {
			deduceTypesRecursively(child);
		}
		deduceTypes(astNode);
	}

	/** Deduces the data type of the node based on its type and children. */
	private void deduceTypes(MatlabActionAstNode astNode) {
		switch (astNode.getType()) {
		case COMPARISON:
			deduceBooleanBinaryOperatorDataTypes(astNode);
			break;
		case ASSIGNMENT:
			deduceAssignmentType(astNode);
			break;
		case ADDITION:
		case SUBTRACTION:
		case MULTIPLICATION:
		case DIVISION:
		case MODULO:
		case POWER:
			deduceBinaryOperatorDataTypes(astNode);
			break;
		case VARIABLE:
			deduceVariableType(astNode);
			break;
		case VARIABLE_WITH_TYPE:
			deduceTypedVariableType(astNode);
			break;
		case PARENTHESIS:
			// Copies the type of the only child, so an untyped inner expression makes the
			// parentheses UNKNOWN.
			astNodeDataTypes.put(astNode, astNodeDataTypes.getOrDefault(astNode.getChildren().get(0), UNKNOWN_TYPE));
			break;
		case BOOL_OPERATION:
			deduceBoolOperationTypes(astNode);
			break;
		case FUNCTION:
			deduceFunctionTypes(astNode);
			break;
		case INTEGER_LITERAL:
		case FLOATING_POINT_LITERAL:
			// Every numeric literal is typed double, e.g. both 3 and 3.5.
			astNodeDataTypes.put(astNode, DEFAULT_NUMBER_TYPE);
			break;
		case BOOLEAN_LITERAL:
			astNodeDataTypes.put(astNode, BOOLEAN_TYPE);
			break;
		case STRING_LITERAL:
			astNodeDataTypes.put(astNode, STRING_TYPE);
			break;
		case TIME_LITERAL:
			astNodeDataTypes.put(astNode, DATETIME_TYPE);
			break;
		case UNARY_OPERATION:
			deduceTypeOfUnaryOperation(astNode);
			break;
		default:
			break;
		}
	}

	/**
	 * Unary operations have only one subnode (astNode). So, we may propagate its data type to the
	 * unary operation data type.
	 * 
	 * For example, for an operation like `-i`, we propagate the data type of node `i` to the unary
	 * operation `-`.
	 */
	private void deduceTypeOfUnaryOperation(MatlabActionAstNode astNode) {
		MatlabActionAstNode child = astNode.getChildren().get(0);
		String childType = astNodeDataTypes.getOrDefault(child, UNKNOWN_TYPE);
		astNodeDataTypes.put(astNode, childType);
	}

	private void deduceVariableType(MatlabActionAstNode astNode) {
		// The first token is the name; if no type resolves, the node stays unmapped and a binary
		// operation may fill it from its other operand.
		String variableName = astNode.getTokens().get(0).getText();
		Optional<String> resolvedType = determineType(variableName);
		if(resolvedType.isPresent()) {
			astNodeDataTypes.put(astNode, resolvedType.get());
			variableDataTypes.put(variableName, resolvedType.get());
		}
	}

	private void deduceTypedVariableType(MatlabActionAstNode astNode) {
		// The first token is the type and the second is the name, e.g. "int8 x" types both the
		// node and x as int8, overwriting any earlier type of x.
		String variableType = astNode.getTokens().get(0).getText();
		String variableName = astNode.getTokens().get(1).getText();
		astNodeDataTypes.put(astNode, variableType);
		variableDataTypes.put(variableName, variableType);
	}


	private Optional<String> determineType(String variableName) {
		CCSMAssert.isFalse(state == null && transition == null, "either state or transition must not be null");
		
		String resolvedType;
		if(state != null) {
			resolvedType = typeExtractor.determineType(variableName, state);
		} else {
			resolvedType = typeExtractor.determineType(variableName, transition);
		}
		
		// A null from the extractor means the chart has no answer, so the type this resolver has
		// already learned is used instead.
		if(resolvedType == null) {
			return Optional.ofNullable(variableDataTypes.get(variableName));
		}

		// "Unknown" and inherit-from-Simulink yield no type; inherit-from-chart also yields none
		// but marks the variable so that assignments replace its type.
		switch (resolvedType) {
		case "Unknown":
		case StateflowVariableTypeExtractor.INHERIT_SAME_AS_SIMULINK:
			return Optional.empty();
		case StateflowVariableTypeExtractor.INHERIT_FROM_DEFINITION_IN_CHART:
			localDefinedVariables.add(variableName);
			return Optional.empty();
		default:
			return Optional.of(resolvedType);
		}
	}

	private void deduceAssignmentType(MatlabActionAstNode astNode) {
		MatlabActionAstNode leftNode = astNode.getChildren().get(0);
		MatlabActionAstNode rightNode = astNode.getChildren().get(1);

		// May be null when the right side is untyped; the left node, the assignment and the
		// variable then record null.
		String dataType = astNodeDataTypes.get(rightNode);

		astNodeDataTypes.put(leftNode, dataType);
		astNodeDataTypes.put(astNode, dataType);

		String variableName = leftNode.getTokens().get(0).getText();

		// Chart-inherited variables take the latest assignment, while others keep their first
		// type, e.g. after "y = 1; y = true" a plain y stays double but a chart-inherited y
		// becomes boolean. A chart-typed variable was already recorded by its VARIABLE child, so
		// putIfAbsent keeps the chart type.
		if (localDefinedVariables.contains(variableName)) {
			variableDataTypes.put(variableName, dataType);
		} else {
			variableDataTypes.putIfAbsent(variableName, dataType);
		}
	}

	private void deduceBinaryOperatorDataTypes(MatlabActionAstNode astNode) {
		MatlabActionAstNode leftNode = astNode.getChildren().get(0);
		MatlabActionAstNode rightNode = astNode.getChildren().get(1);

		// Each variable operand borrows the other operand's type when it has none yet, so "x + 2"
		// gives an untyped x the type double.
		if (EMatlabActionEntityType.VARIABLE.equals(leftNode.getType())) {
			assignUnresolvedDataTypeFromNodeToVariable(rightNode, leftNode);
		}

		if (EMatlabActionEntityType.VARIABLE.equals(rightNode.getType())) {
			assignUnresolvedDataTypeFromNodeToVariable(leftNode, rightNode);
		}

		String leftDataType = astNodeDataTypes.getOrDefault(leftNode, UNKNOWN_TYPE);
		String rightDataType = astNodeDataTypes.getOrDefault(rightNode, UNKNOWN_TYPE);

		// Matching operand types carry over, e.g. double + double gives double, while int8 +
		// double gives UNKNOWN.
		if (leftDataType.equals(rightDataType)) {
			astNodeDataTypes.put(astNode, leftDataType);
		} else {
			astNodeDataTypes.put(astNode, UNKNOWN_TYPE);
		}
	}

	private void deduceBooleanBinaryOperatorDataTypes(MatlabActionAstNode astNode) {
		MatlabActionAstNode leftNode = astNode.getChildren().get(0);
		MatlabActionAstNode rightNode = astNode.getChildren().get(1);

		if (EMatlabActionEntityType.VARIABLE.equals(leftNode.getType())) {
			assignUnresolvedDataTypeFromNodeToVariable(rightNode, leftNode);
		}

		if (EMatlabActionEntityType.VARIABLE.equals(rightNode.getType())) {
			assignUnresolvedDataTypeFromNodeToVariable(leftNode, rightNode);
		}

		// A comparison is boolean whatever its operands are; operand typing above only serves the
		// variables.
		astNodeDataTypes.put(astNode, BOOLEAN_TYPE);
	}

	private void assignUnresolvedDataTypeFromNodeToVariable(MatlabActionAstNode fromNode,
			MatlabActionAstNode toVariable) {

		CCSMAssert.isTrue(EMatlabActionEntityType.VARIABLE.equals(toVariable.getType()),
				"toVariable is no variable node!");

		String variableName = toVariable.getTokens().get(0).getText();
		// A type already recorded for the variable wins over the other node's type; nothing is
		// written when neither is known.
		String dataType = variableDataTypes.getOrDefault(variableName,
				astNodeDataTypes.get(fromNode));

		if (dataType != null) {
			// putIfAbsent never replaces an existing variable or node type, so the first type
			// learned sticks.
			variableDataTypes.putIfAbsent(variableName, dataType);
			astNodeDataTypes.putIfAbsent(toVariable, dataType);
		}
	}

	private void deduceBoolOperationTypes(MatlabActionAstNode astNode) {
		MatlabActionAstNode leftNode = astNode.getChildren().get(0);

		// leftNode could already have a type
		if (EMatlabActionEntityType.VARIABLE.equals(leftNode.getType())) {
			// An untyped variable operand of a boolean operation is assumed boolean unless the
			// variable map already knows it; putIfAbsent keeps a type the child pass already set.
			String variableName = leftNode.getTokens().get(0).getText();
			astNodeDataTypes.putIfAbsent(leftNode,
					variableDataTypes.getOrDefault(variableName, BOOLEAN_TYPE));
		} else {
			astNodeDataTypes.putIfAbsent(leftNode, BOOLEAN_TYPE);
		}

		// rightNode can be missing for boolean unary operation
		if (astNode.getChildren().size() > 1) {
			MatlabActionAstNode rightNode = astNode.getChildren().get(1);
			astNodeDataTypes.putIfAbsent(rightNode, BOOLEAN_TYPE);
		}

		astNodeDataTypes.put(astNode, BOOLEAN_TYPE);
	}

	private void deduceFunctionTypes(MatlabActionAstNode astNode) {
		// Both checks run; the two name sets do not overlap, and a function named in neither
		// leaves the node untyped, so it reads as UNKNOWN.
		deduceCastFunctionTypes(astNode);
		deduceLogicalFunctionTypes(astNode);
	}

	/**
	 * These are common functions that will cast with the same datatype/type as the function name.
	 * For example, `int16(true)` will cast the boolean variable to a 16bit number.
	 */
	private void deduceCastFunctionTypes(MatlabActionAstNode astNode) {
		Set<String> castOperations = new HashSet<>(Arrays.asList(
				"int8", "int16", "int32", "int64",
				"uint8", "uint16", "uint32", "uint64",
				"single", "double",
				"char", "fi"));

		String functionName = astNode.getTokens().get(0).getText();
		// The function name itself becomes the node type; the argument types are ignored.
		if (castOperations.contains(functionName)) {
			astNodeDataTypes.put(astNode, functionName);
		}
	}

	private void deduceLogicalFunctionTypes(MatlabActionAstNode astNode) {
		Set<String> logicalOperations = new HashSet<>(Arrays.asList(
				"xor", "all", "any", "and", "or", "not",
				"islogical", "logical"));

		String functionName = astNode.getTokens().get(0).getText();
		if (logicalOperations.contains(functionName)) {
			// Logical functions give boolean regardless of their arguments, e.g. any(v).
			astNodeDataTypes.put(astNode, BOOLEAN_TYPE);
		}
	}
}
