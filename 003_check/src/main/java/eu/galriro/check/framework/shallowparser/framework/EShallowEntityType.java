package eu.galriro.check.framework.shallowparser.framework;

/**
 * Types of {@link ShallowEntity}s.
 */
public enum EShallowEntityType {

	/** A function with its body. */
	METHOD,

	/** A statement, or a block such as "if ... end". */
	STATEMENT
}
