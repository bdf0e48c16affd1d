/*
 * Turns the MATLAB source stored in a MATLAB Function block into token lists, one per function
 * body plus one for code outside any function. The block's Stateflow state is located first, its
 * "eml.script" parameter is unescaped and scanned into MATLAB tokens, and a shallow parser splits
 * the tokens into top-level entities. Method entities are descended recursively, so nested
 * functions yield their own bodies and their tokens are cut out of the enclosing body.
 */
package eu.galriro.check.matlab;

import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.scanner.ScannerUtils;
import eu.galriro.check.framework.shallowparser.IShallowParser;
import eu.galriro.check.framework.shallowparser.ShallowParserException;
import eu.galriro.check.framework.shallowparser.ShallowParserFactory;
import eu.galriro.check.framework.shallowparser.framework.EShallowEntityType;
import eu.galriro.check.framework.shallowparser.framework.ShallowEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.solmerio.lib.commons.string.StringUtils;
import org.solmerio.lib.simulink.model.SimulinkBlock;
import org.solmerio.lib.simulink.model.stateflow.StateflowBlock;
import org.solmerio.lib.simulink.model.stateflow.StateflowState;
import org.solmerio.lib.simulink.util.StateflowUtils;

/**
 * Provides utility methods to extract method bodies from MATLAB Function blocks.
 */
public class MatlabFunctionBlockCodeExtractionUtils {

	/**
	 * Extracts the method bodies from the "eml.script" parameter of the
	 * {@link StateflowState} contained in the given MATLAB Function block.
	 */
	public static List<List<IToken>> extractMethodBodiesFromMatlabFunctionBlock(SimulinkBlock matlabFunctionBlock) {
		// A chart without any state gives an empty list, so callers never deal with an Optional.
		Optional<StateflowState> stateflowState = extractStateflowStateFromMatlabFunctionBlock(matlabFunctionBlock);
		if (!stateflowState.isPresent()) {
			return Collections.emptyList();
		}
		return extractMethodBodiesFromEmlScriptParameter(stateflowState.get());
	}

	/**
	 * Returns one token list per method, with nested bodies before their enclosing body, followed
	 * by a single list of all non-method top-level tokens if there are any; a missing or empty
	 * parameter gives an empty list.
	 */
	public static List<List<IToken>> extractMethodBodiesFromEmlScriptParameter(StateflowState state) {
		String script = state.getParameter("eml.script");
		if (script == null || script.isEmpty()) {
			return Collections.emptyList();
		}

		// script value is a string where newlines are encoded as "\n"
		script = StringUtils.unescapeChars(script, Collections.singletonMap("\n", "\\n"));

		IShallowParser shallowParser = null;
		try {
			shallowParser = ShallowParserFactory.createParser(ELanguage.MATLAB);
		} catch (ShallowParserException e) {
			CCSMAssert.fail("Found no MATLAB shallow parser");
		}

		List<ShallowEntity> entities = shallowParser.parseTopLevel(ScannerUtils.getTokens(script, ELanguage.MATLAB,
				state.getMachine().getModel().getUniformPath()));

		List<List<IToken>> methodBodies = new ArrayList<>();
		// Statements outside any function are gathered in script order into one combined list
		// rather than one list per entity.
		List<IToken> topLevelTokens = new ArrayList<>();
		for (ShallowEntity entity : entities) {
			if (entity.getType() == EShallowEntityType.METHOD) {
				methodBodies.addAll(extractMethodBodiesFromMethod(entity));
			} else {
				topLevelTokens.addAll(entity.includedTokens());
			}
		}
		// The top-level list is added only when non-empty, so a script made only of functions
		// yields function bodies alone.
		if (!topLevelTokens.isEmpty()) {
			methodBodies.add(topLevelTokens);
		}
		return methodBodies;
	}

	public static Optional<StateflowState> extractStateflowStateFromMatlabFunctionBlock(SimulinkBlock block) {
		CCSMAssert.isTrue(StateflowUtils.isMatlabFunctionBlock(block),
				"Function must be called for MatlabFunction blocks only.");
		// findAny makes no promise about which state is returned if the chart holds several; the
		// cast to StateflowBlock relies on the assertion above.
		return ((StateflowBlock) block).getChart().getNodes().stream().filter(node -> node instanceof StateflowState)
				.map(node -> (StateflowState) node).findAny();
	}

	/**
	 * Extracts the Tokens of the method and the Tokens of the nested methods.
	 */
	private static List<List<IToken>> extractMethodBodiesFromMethod(ShallowEntity method) {
		// A method without children contributes no body at all, not even an empty list.
		if (!method.hasChildren()) {
			return Collections.emptyList();
		}

		// The body spans from the first child's start index to the last child's end index, used
		// directly as positions in the method's full token list, so the function header before the
		// first child is left out; for example, children starting at 4 and ending at 12 give
		// subList(4, 12).
		int childrenStartTokenIndex = method.getChildren().get(0).getStartTokenIndex();
		int childrenEndTokenIndex = method.getChildren().get(method.getChildren().size() - 1).getEndTokenIndex();
		List<IToken> methodBodyTokens = method.getAllTokens().subList(childrenStartTokenIndex, childrenEndTokenIndex);
		List<List<IToken>> methodBodies = new ArrayList<>();
		// Nested functions are handled depth first; their bodies are added before the enclosing
		// one, and their tokens are removed from the enclosing body so nested code is not counted
		// twice.
		for (ShallowEntity nestedMethod : method.getChildrenOfType(EShallowEntityType.METHOD)) {
			methodBodies.addAll(extractMethodBodiesFromMethod(nestedMethod));
			methodBodyTokens.removeAll(nestedMethod.includedTokens());
		}
		// The enclosing body is added last, after all bodies of its nested functions.
		methodBodies.add(methodBodyTokens);
		return methodBodies;
	}
}
