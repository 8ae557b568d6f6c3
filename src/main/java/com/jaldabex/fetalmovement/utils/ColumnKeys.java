/*
 * Shared column-name strings for a record's update time, creation time and uuid.
 */
package com.jaldabex.fetalmovement.utils;

public class ColumnKeys {

	public static final String UPDATED = "updated";

	public static final String CREATED = "created";

	public static final String UUID = "uuid";

}
