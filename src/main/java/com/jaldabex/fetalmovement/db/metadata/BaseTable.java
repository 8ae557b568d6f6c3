/*
 * Builds and runs one CREATE TABLE statement for a subclass's table. It puts an autoincrementing
 * _id and the shared uuid, created and updated columns first, then the subclass's column text.
 */
package com.jaldabex.fetalmovement.db.metadata;

import android.database.sqlite.SQLiteDatabase;

/**
 * 表基类：_id及共用列在前，子类的列在后
 */
public abstract class BaseTable {

	protected abstract String getTableName();

	/**
	 * columns is appended as is, right after a trailing ", " and before ")", so it must be a
	 * non-empty definition list with no trailing comma.
	 */
	protected void create(SQLiteDatabase db, StringBuilder columns) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(getTableName()).append(" (");
		sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append(BaseColumns.UUID).append(" TEXT, ");
		sb.append(BaseColumns.CREATED).append(" DATETIME, ");
		sb.append(BaseColumns.UPDATED).append(" DATETIME, ");
		sb.append(columns);
		sb.append(")");
		db.execSQL(sb.toString());
	}
}
