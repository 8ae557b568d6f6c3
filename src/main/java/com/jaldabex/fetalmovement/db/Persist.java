/*
 * Gives the app one entry point to stored data: the constructor opens the database through db()
 * and hands it to the fetal movement DAO.
 */
package com.jaldabex.fetalmovement.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jaldabex.fetalmovement.db.metadata.FetalMovementTable;
import com.jaldabex.fetalmovement.db.persist.FetalMovementDao;

/**
 * 持久层接口
 *
 */
public class Persist {

	// 胎动存取类
	public FetalMovementDao fetalMovementDao;

	private SQLiteDatabase db;

	private Context mContext;

	public Persist(Context context) {
		mContext = context;
		// 得到数据库操作实例
		SQLiteDatabase db = db();
		// 胎动DAO
		fetalMovementDao = new FetalMovementDao(db);
	}

	public SQLiteDatabase db() {
		// Opens the database only on first use and reuses the same handle afterwards.
		if (db == null) {
			DSQLiteOpenHelper helper = new DSQLiteOpenHelper(mContext);
			db = helper.getWritableDatabase();
		}
		return db;
	}

	/**
	 * 清空数据库
	 */
	public void clear() {
		// A null where clause deletes every row, but the table itself stays.
		db().delete(FetalMovementTable.T_NAME, null, null);
	}
}
