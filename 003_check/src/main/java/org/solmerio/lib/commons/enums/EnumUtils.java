package org.solmerio.lib.commons.enums;

/**
 * Utility methods for enums.
 */
public class EnumUtils {

	/** Returns the constant of the enum with the name, or null if there is none. */
	public static <E extends Enum<E>> E valueOf(Class<E> enumType, String name) {
		for (E constant : enumType.getEnumConstants()) {
			if (constant.name().equals(name)) {
				return constant;
			}
		}
		return null;
	}
}
