package eu.galriro.check.framework.scanner;

/**
 * Token types. The names of those the action grammar knows equal its terminal names.
 */
public enum ETokenType {

	IDENTIFIER,

	// keywords
	FUNCTION, END, IF, ELSEIF, ELSE, FOR, PARFOR, WHILE, SWITCH, CASE, OTHERWISE, TRY, CATCH, BREAK, CONTINUE,
	RETURN, GLOBAL, PERSISTENT,

	// literals
	INTEGER_LITERAL, FLOATING_POINT_LITERAL, STRING_LITERAL, BOOLEAN_LITERAL, TIME_LITERAL,

	// operators
	EQ, EQEQ, NOTEQ, LT, LTEQ, GT, GTEQ, ANDAND, OROR, AND, OR, NOT, PLUS, MINUS, MULT, DIV, BACKSLASH, MOD, POWER,
	TRANSPOSE, COLON, DOT,

	// delimiters
	LPAREN, RPAREN, LBRACK, RBRACK, LBRACE, RBRACE, COMMA, SEMICOLON, EOL,

	/** A character that starts no token. */
	ILLEGAL_CHARACTER
}
