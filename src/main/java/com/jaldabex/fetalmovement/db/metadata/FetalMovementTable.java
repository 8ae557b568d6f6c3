/*
 * Names the fetal movement table and its columns, and builds its column definitions when the
 * database is first created.
 */
package com.jaldabex.fetalmovement.db.metadata;

import android.database.sqlite.SQLiteDatabase;

/**
 * 胎动表
 *
 */
public class FetalMovementTable extends BaseTable {

	public static final String T_NAME = "fetal_movements";

	/**
	 * 字段
	 */
	public static class Columns extends BaseColumns {

		// 胎动次数
		public static final String COUNT_NUM = "count_num";

		// 计次时间
		public static final String COUNT_AT = "count_at";
	}

	@Override
	protected String getTableName() {
		return T_NAME;
	}

	public void create(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		// Lists only the two table-specific columns, separated by a comma, and hands the fragment
		// to the inherited create(db, sb).
		sb.append(Columns.COUNT_NUM).append(" NUMERIC, ");
		sb.append(Columns.COUNT_AT).append(" DATETIME ");
		create(db, sb);
	}
}
