/*
 * Column names shared by table column classes such as FetalMovementTable.Columns.
 */
package com.jaldabex.fetalmovement.db.metadata;

/**
 * 源数据共用列
 */
public abstract class BaseColumns {

    public static final String UUID = "uuid";
    public static final String CREATED = "created";
    public static final String UPDATED = "updated";

}
