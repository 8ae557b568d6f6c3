/*
 * Gives generic SQLite access to one table. Subclasses supply the column list, the default sort
 * and the conversions between a row and an object, and the shared methods insert, query and map
 * rows through them. Every read here goes through cursorToList, which reads all rows and then
 * closes the cursor. The caller supplies the database handle, and this class neither opens nor
 * closes it.
 */
package com.jaldabex.fetalmovement.db.persist;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * DAO基类
 */
public abstract class BaseDao<T> {

    protected String tableName;

    protected SQLiteDatabase db;

    public BaseDao(String tableName, SQLiteDatabase db) {
        this.tableName = tableName;
        this.db = db;
    }

    /**
     * isDownload is only passed on to objectToContentValues, and the row id that insert returns is
     * discarded.
     */
    public void create(T t, boolean isDownload) {
        db.insert(tableName, null, objectToContentValues(t, isDownload));
    }

    public ArrayList<T> findList(String selection) {
        // selection is raw SQL with no bound arguments; a null selection returns every row in
        // order() order.
        return cursorToList(db.query(tableName, colunms(), selection, null, null, null, order()));
    }

    public T findOne(String selection) {
        return findOne(selection, null, order());
    }

    /**
     * @return 第一条记录，没有则为null
     */
    public T findOne(String selection, String[] selectionArgs, String orderBy) {
        // The limit "1" makes SQLite return at most one row, so the list holds zero or one
        // element.
        Cursor c = db.query(tableName, colunms(), selection, selectionArgs, null, null, orderBy, "1");
        ArrayList<T> list = cursorToList(c);
        return list.isEmpty() ? null : list.get(0);
    }

    protected ArrayList<T> cursorToList(Cursor c) {
        ArrayList<T> list = new ArrayList<T>();
        // The finally closes the cursor even when cursorToObject throws, so callers must not touch
        // the cursor afterwards.
        try {
            while (c.moveToNext()) {
                list.add(cursorToObject(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    protected String asc(String column) {
        return column + " ASC";
    }

    protected String desc(String column) {
        return column + " DESC";
    }

    protected abstract T cursorToObject(Cursor c);

    protected abstract ContentValues objectToContentValues(T t, boolean isDownload);

    protected abstract String[] colunms();

    protected abstract String order();
}
