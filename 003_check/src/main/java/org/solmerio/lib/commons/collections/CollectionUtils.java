package org.solmerio.lib.commons.collections;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Utility methods for collections.
 */
public class CollectionUtils {

	/** Returns a new list of the elements that match the filter, in their order. */
	public static <T> List<T> filter(Collection<T> collection, Predicate<? super T> filter) {
		return collection.stream().filter(filter).collect(Collectors.toList());
	}
}
