/*
 * Null-tolerant emptiness checks for collections, so callers need no separate null test.
 */
package com.jaldabex.fetalmovement.utils;

import java.util.Collection;

public class CollectionUtils {

	/**
	 * null counts as empty.
	 */
	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return !isEmpty(collection);
	}
}
