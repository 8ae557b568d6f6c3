/*
 * Opens the app's SQLite database at schema version 1 and builds the fetal movement table when the
 * file is first created; Persist uses it to get a writable database.
 */
package com.jaldabex.fetalmovement.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaldabex.fetalmovement.db.metadata.FetalMovementTable;

/**
 * 数据库操作辅助类
 */
public class DSQLiteOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "yoho.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database instead of
	 * onCreate.
	 */
	private static final int VERSION = 1;

	private Context mContext;

	DSQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
		this.mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建胎动表
        new FetalMovementTable().create(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
