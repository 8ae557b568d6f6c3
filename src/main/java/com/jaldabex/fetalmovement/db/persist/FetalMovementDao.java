/*
 * Reads and writes fetal movement records through the BaseDao helpers; each record holds a
 * movement count and the time it was counted. Date-range queries share buildSqlByStartAndEndDate,
 * which widens the range to whole days and returns a WHERE fragment on count_at. colunms,
 * cursorToObject and objectToContentValues must keep one column order, because rows are read back
 * by position. Higher-level lookups build on these: per-day maximums, the first and last record
 * dates, the number of past days with records, and last week's average of valid counts.
 */
package com.jaldabex.fetalmovement.db.persist;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldabex.fetalmovement.db.metadata.FetalMovementTable;
import com.jaldabex.fetalmovement.db.metadata.FetalMovementTable.Columns;
import com.jaldabex.fetalmovement.db.utils.Constants;
import com.jaldabex.fetalmovement.db.utils.SQLBuilder;
import com.jaldabex.fetalmovement.model.FetalMovement;
import com.jaldabex.fetalmovement.utils.CollectionUtils;
import com.jaldabex.fetalmovement.utils.DateUtils;
import com.jaldabex.fetalmovement.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 胎动持久类
 */
public class FetalMovementDao extends BaseDao<FetalMovement> {

    public FetalMovementDao(SQLiteDatabase db) {
        super(FetalMovementTable.T_NAME, db);
    }

    /**
     * Counts the distinct calendar days before today that have records. The query groups rows by
     * the date part of count_at, so the cursor has one row per day and its row count is the
     * result. Example: two rows yesterday and one today give 1.
     */
    public int getHadCountDay() {
        SQLBuilder sql = new SQLBuilder();
        sql.append(Columns.COUNT_AT).lt(DateUtils.convertToDatetime(DateUtils.startOfToday()));
        Cursor c = db.query(tableName, colunms(), sql.toString(),
                null, "strftime('%Y-%m-%d', " + Columns.COUNT_AT + ")", null, asc(Columns.COUNT_AT));
        int numRows = c.getCount();
        c.close();
        return numRows;
    }

    /**
     * 判断极特定日期是否存在胎动
     *
     * @param date
     * @return
     */
    public boolean isFetalMovementExist(Calendar date) {
        FetalMovement item = findByDate(date);
        return item != null;
    }

    /**
     * 保存数据
     *
     * @param fetalMovement
     */
    public void save(FetalMovement fetalMovement) {
        // Records with a count of zero or less are dropped without notice; created and updated are
        // both set to the current time, replacing any earlier values.
        if (fetalMovement.getCountNum() > 0) {
            fetalMovement.setCreated(Calendar.getInstance());
            fetalMovement.setUpdated(Calendar.getInstance());
            create(fetalMovement, false);
        }
    }

    /**
     * 根据开始日期结束日期查询胎动数据
     *
     * @param startDate 开始日期
     * @param endDate   结束日期
     * @return {@link ArrayList<FetalMovement>}
     */
    public ArrayList<FetalMovement> findByDate(Calendar startDate, Calendar endDate) {
        ArrayList<FetalMovement> list;
        // A null bound returns an empty list instead of running a query.
        if (startDate == null || endDate == null) {
            list = new ArrayList<FetalMovement>();
        } else {
            SQLBuilder sql = buildSqlByStartAndEndDate(startDate, endDate);
            list = findList(sql.toString());
        }
        return list;
    }

    /**
     * 根据开始日期结束日期查询胎动数据
     *
     * @param startDate 开始日期
     * @param endDate   结束日期
     * @return {@link ArrayList<FetalMovement>}
     */
    public ArrayList<FetalMovement> findMaxByDate(Calendar startDate, Calendar endDate) {
        // The outer GROUP BY returns one row per day. With MAX, SQLite takes the other columns from
        // the row of that day with the largest count. cursorToObject reads the SELECT * columns by
        // position, and the MAX column comes after them.
        SQLBuilder sql = new SQLBuilder();
        sql.append("SELECT *, MAX(").append(Columns.COUNT_NUM).append(") FROM ").append(" (");
        sql.append(" SELECT * FROM ").append(tableName);
        // The inner query applies the whole-day range before grouping, so days outside the range
        // never take part in the maximum.
        sql.append(" WHERE ").append(buildSqlByStartAndEndDate(startDate, endDate));
        sql.append(" ORDER BY ").append(asc(Columns.COUNT_AT));
        sql.append(" )");
        sql.append(" GROUP BY ").append("strftime(\'%Y-%m-%d\', ").append(Columns.COUNT_AT).append(")");
        sql.append(" ORDER BY ").append(asc(Columns.COUNT_AT));
        Cursor c = db.rawQuery(sql.toString(), null);
        return cursorToList(c);
    }

    /**
     * 查询指定日期的胎动（如果有多条，只查询第一条）
     *
     * @param date 日期
     * @return 胎动记录
     */
    public FetalMovement findByDate(Calendar date) {
        FetalMovement movement;
        if (date == null) {
            movement = null;
        } else {
            // Using date as both bounds covers that whole calendar day. A null result is what
            // isFetalMovementExist treats as no record.
            SQLBuilder sql = buildSqlByStartAndEndDate(date, date);
            movement = findOne(sql.toString());
        }
        return movement;
    }

    /**
     * 查询第一条胎动的日期
     *
     * @return {@link Calendar}
     */
    public Calendar findFirstFetalMovementDate() {
        // Ascending count_at puts the earliest record first; null means no records exist.
        FetalMovement fetalMovement = findOne(null, null, asc(Columns.COUNT_AT));
        return fetalMovement != null ? fetalMovement.getCountAt() : null;
    }

    /**
     * 查询最后胎动日期
     *
     * @return {@link Calendar}
     */
    public Calendar findLastFetalMovmentDate() {
        // Descending order puts the latest record first.
        FetalMovement fetalMovement = findOne(null, null, desc(Columns.COUNT_AT));
        return fetalMovement != null ? fetalMovement.getCountAt() : null;
    }

    /**
     * 上周平均次数（根据当前时间查询）
     *
     * @return 平均次数
     */
    public float findLastWeekValidAvg() {
        return findLastWeekValidAvg(Calendar.getInstance());
    }

    /**
     * 查询上周胎动平均次数
     *
     * @param date 日期
     * @return 平均次数
     */
    public float findLastWeekValidAvg(Calendar date) {
        // Stays 0 when neither end of the window passes the pregnancy-week check, or when no
        // record in the window qualifies.
        float avg = 0;

        // 结束时间
        Calendar endDate = DateUtils.copyDate(date);
        // The window is the seven days ending yesterday, so today is left out. Example: a date on
        // the 15th gives endDate on the 14th and startDate on the 8th.
        endDate.add(Calendar.DATE, -1);

        // 开始时间
        Calendar startDate = DateUtils.copyDate(endDate);
        startDate.add(Calendar.DATE, -6);

        boolean isStartDateNotValid = Utils.isNotValidPregnancyWeek(startDate);
        boolean isEndDateNotValid = Utils.isNotValidPregnancyWeek(endDate);

        // The query runs only if at least one end of the window passes the pregnancy-week check.
        // An end that fails it is moved to the pregnancy start date plus MIN_PREGNANCY_WEEK weeks.
        if (!isStartDateNotValid || !isEndDateNotValid) {
            // 28周后
            Calendar minDate = Utils.getPregnancyStartDate();
            minDate.add(Calendar.WEEK_OF_YEAR, Constants.MIN_PREGNANCY_WEEK);

            if (isStartDateNotValid) {
                startDate = DateUtils.copyDate(minDate);
            }
            if (isEndDateNotValid) {
                endDate = DateUtils.copyDate(minDate);
            }

            SQLBuilder sql = buildSqlByStartAndEndDate(startDate, endDate);
            // Only records with a count of 3 or more enter the average.
            sql.and(Columns.COUNT_NUM).gte(3);

            ArrayList<FetalMovement> fetalMovements = findList(sql.toString());

            // 计算最近一周有效胎动记录的平均次数
            if (!CollectionUtils.isEmpty(fetalMovements)) {
                float total = 0;
                for (FetalMovement item : fetalMovements) {
                    total += item.getCountNum();
                }
                // Example: valid counts 4, 6 and 8 give 18 / 3 = 6.0. Float division keeps
                // fractions, so 10 / 4 = 2.5.
                avg = total / fetalMovements.size();
            }
        }
        return avg;
    }

    /**
     * Reads columns by position in the order colunms() lists them: _id, uuid, created, updated,
     * count_num, count_at. The SELECT * in findMaxByDate must return the same first six columns in
     * this order.
     */
    @Override
    protected FetalMovement cursorToObject(Cursor c) {
        FetalMovement item = new FetalMovement();
        int index = 0;
        item.setId(c.getInt(index++));
        item.setUuid(c.getString(index++));
        item.setCreated(DateUtils.convertToDate(c.getString(index++)));
        item.setUpdated(DateUtils.convertToDate(c.getString(index++)));
        // 计数次数
        item.setCountNum(c.getInt(index++));
        // 胎动次数计时时间
        item.setCountAt(DateUtils.convertToDate(c.getString(index++)));
        return item;
    }

    /**
     * Leaves out _id, and isDownload is not read here. Dates are written as convertToDatetime
     * text, the same format the range filters compare against.
     */
    @Override
    protected ContentValues objectToContentValues(FetalMovement t, boolean isDownload) {
        ContentValues values = new ContentValues();
        values.put(Columns.UUID, t.getUuid());
        values.put(Columns.CREATED, DateUtils.convertToDatetime(t.getCreated()));
        values.put(Columns.UPDATED, DateUtils.convertToDatetime(t.getUpdated()));
        // 计数次数
        values.put(Columns.COUNT_NUM, t.getCountNum());
        // 计次开始时间
        values.put(Columns.COUNT_AT, DateUtils.convertToDatetime(t.getCountAt()));
        return values;
    }

    /**
     * This order must match the positional reads in cursorToObject.
     */
    @Override
    protected String[] colunms() {
        String[] colunms = new String[]{"_id", Columns.UUID, Columns.CREATED, Columns.UPDATED,
                Columns.COUNT_NUM, Columns.COUNT_AT};
        return colunms;
    }

    @Override
    protected String order() {
        return asc(Columns.COUNT_AT);
    }

    /**
     * Widens the range to whole days, from the start of startDate's day to the end of endDate's
     * day, and returns an inclusive filter on count_at as quoted datetime text. Example: the 3rd
     * at 14:00 to the 5th at 09:00 covers all of the 3rd through the end of the 5th.
     */
    private SQLBuilder buildSqlByStartAndEndDate(Calendar startDate, Calendar endDate) {
        Calendar start = DateUtils.copyDate(startDate);
        DateUtils.startOfDate(start);
        Calendar end = DateUtils.copyDate(endDate);
        DateUtils.endOfDate(end);
        SQLBuilder sql = new SQLBuilder();
        sql.append(Columns.COUNT_AT).gte(DateUtils.convertToDatetime(start));
        sql.and(Columns.COUNT_AT).lte(DateUtils.convertToDatetime(end));
        return sql;
    }
}
