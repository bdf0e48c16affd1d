package eu.galriro.check.matlab;

/**
 * Entity types of the nodes of a {@link MatlabActionAstNode} tree.
 */
public enum EMatlabActionEntityType {

	STATEMENT_LIST,

	ASSIGNMENT,

	COMPARISON,

	ADDITION,

	SUBTRACTION,

	MULTIPLICATION,

	DIVISION,

	MODULO,

	POWER,

	UNARY_OPERATION,

	BOOL_OPERATION,

	FUNCTION,

	PARENTHESIS,

	VARIABLE,

	VARIABLE_WITH_TYPE,

	INTEGER_LITERAL,

	FLOATING_POINT_LITERAL,

	BOOLEAN_LITERAL,

	STRING_LITERAL,

	TIME_LITERAL;

	/** Returns the name in words, e.g. "Integer literal" for INTEGER_LITERAL. */
	public String getReadableName() {
		return name().charAt(0) + name().substring(1).toLowerCase().replace('_', ' ');
	}
}
