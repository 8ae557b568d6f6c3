/*
 * Builds SQL WHERE fragments and queries by appending text to one StringBuilder. Each method
 * returns the same builder, so calls chain, as in append(col).gte(value).and(col).lte(value). No
 * method adds spaces or parentheses beyond its own text, so the caller sets the order: a column,
 * then a comparison, then and/or with the next column. String overloads wrap the value in single
 * quotes, while int and long overloads write the number bare. toString gives the finished text,
 * and done returns the live buffer, which is how one SQLBuilder is nested in another.
 */
package com.jaldabex.fetalmovement.db.utils;

/**
 * SQL拼接工具类
 */
public class SQLBuilder {

    // 逻辑运算
    public static final String AND = " AND ";
    public static final String OR = " OR ";
    public static final String LIKE = " LIKE ";
    /**
     * IN and NIN have a space before but none after, because in() and nin() add the opening
     * parenthesis directly after them.
     */
    public static final String IN = " in";
    public static final String NIN = " not in";
    public static final String NULL = " IS NULL ";
    public static final String NOT_NULL = " IS NOT NULL ";


    // 符号
    public static final String PERCENSIGN = "%";
    public static final String SINGLE_QUOTES = "'";
    public static final String LEFT_PARENTHESIS = "(";
    public static final String RIGHT_PARENTHESIS = ")";
    public static final String LOWER = "LOWER";

    // 运算
    public static final String EQ = "=";
    public static final String NEQ = "!=";
    public static final String GT = ">";
    public static final String GTE = ">=";
    public static final String LT = "<";
    public static final String LTE = "<=";


    /**
     * The single buffer that every method appends to; it is never reset, so one builder holds one
     * statement.
     */
    private StringBuilder sb;

    public SQLBuilder() {
        sb = new StringBuilder();
    }

    public SQLBuilder(String text) {
        sb = new StringBuilder();
        sb.append(text);
    }

    public SQLBuilder append(String text) {
        sb.append(text);
        return this;
    }

    public SQLBuilder append(SQLBuilder sql) {
        // Appends the other builder's current text; later changes to that builder do not carry
        // over.
        sb.append(sql.done());
        return this;
    }

    /**
     * Adds AND and then the next column or condition without parentheses, so mixing and() with
     * or() follows SQL precedence, where AND binds first.
     */
    public SQLBuilder and(String value) {
        sb.append(AND).append(value);
        return this;
    }

    public SQLBuilder and(SQLBuilder value) {
        sb.append(AND).append(value.done());
        return this;
    }

    public SQLBuilder in(String value) {
        sb.append(IN).append(LEFT_PARENTHESIS).append(value).append(RIGHT_PARENTHESIS);
        return this;
    }

    public SQLBuilder nin(String value) {
        sb.append(NIN).append(LEFT_PARENTHESIS).append(value).append(RIGHT_PARENTHESIS);
        return this;
    }

    public SQLBuilder isNull() {
        sb.append(NULL);
        return this;
    }

    public SQLBuilder isNull(String key) {
        sb.append(key).append(NULL);
        return this;
    }

    public SQLBuilder isNotNull() {
        sb.append(NOT_NULL);
        return this;
    }

    public SQLBuilder isNotNull(String key) {
        sb.append(key).append(NOT_NULL);
        return this;
    }

    public SQLBuilder or(String value) {
        sb.append(OR).append(value);
        return this;
    }

    public SQLBuilder or(SQLBuilder value) {
        sb.append(OR).append(value.done());
        return this;
    }

    public SQLBuilder eq(int value) {
        sb.append(EQ).append(value);
        return this;
    }

    public SQLBuilder eq(long value) {
        sb.append(EQ).append(value);
        return this;
    }

    /**
     * Quotes the value as a string literal: eq("abc") appends ='abc'.
     */
    public SQLBuilder eq(String value) {
        sb.append(EQ).append(SINGLE_QUOTES).append(value).append(SINGLE_QUOTES);
        return this;
    }

    /**
     * Writes the value without quotes: eqWithArgs("?") appends =?, which a bound argument can
     * fill.
     */
    public SQLBuilder eqWithArgs(String value) {
        sb.append(EQ).append(value);
        return this;
    }

    public SQLBuilder neq(String value) {
        sb.append(NEQ).append(SINGLE_QUOTES).append(value).append(SINGLE_QUOTES);
        return this;
    }

    public SQLBuilder gt(String value) {
        sb.append(GT).append(SINGLE_QUOTES).append(value).append(SINGLE_QUOTES);
        return this;
    }

    public SQLBuilder gt(int value) {
        sb.append(GT).append(value);
        return this;
    }

    public SQLBuilder gt(long value) {
        sb.append(GT).append(value);
        return this;
    }

    /**
     * The date range filters use this quoted form with datetime text, so count_at is compared as
     * text.
     */
    public SQLBuilder gte(String value) {
        sb.append(GTE).append(SINGLE_QUOTES).append(value).append(SINGLE_QUOTES);
        return this;
    }

    /**
     * Unquoted numeric form: gte(3) appends >=3, as the weekly average query uses.
     */
    public SQLBuilder gte(int value) {
        sb.append(GTE).append(value);
        return this;
    }

    public SQLBuilder gte(long value) {
        sb.append(GTE).append(value);
        return this;
    }

    public SQLBuilder lt(String value) {
        sb.append(LT).append(SINGLE_QUOTES).append(value).append(SINGLE_QUOTES);
        return this;
    }

    public SQLBuilder lt(int value) {
        sb.append(LT).append(value);
        return this;
    }

    public SQLBuilder lte(String value) {
        sb.append(LTE).append(SINGLE_QUOTES).append(value).append(SINGLE_QUOTES);
        return this;
    }

    public SQLBuilder lte(int value) {
        sb.append(LTE).append(value);
        return this;
    }

    public SQLBuilder lte(long value) {
        sb.append(LTE).append(value);
        return this;
    }

    /**
     * Lowercases the column and leaves a ? placeholder, so the caller binds the whole pattern,
     * including any % signs.
     */
    public SQLBuilder like(String key) {
        sb.append(LOWER).append(LEFT_PARENTHESIS).append(key).append(RIGHT_PARENTHESIS).append(LIKE).append("?");
        return this;
    }

    /**
     * Example: like("name", "ab") appends LOWER(name) LIKE '%ab%', which matches the text anywhere
     * in the column.
     */
    public SQLBuilder like(String key, String value) {
        sb.append(LOWER).append(LEFT_PARENTHESIS).append(key).append(RIGHT_PARENTHESIS).append(LIKE)
                .append(SINGLE_QUOTES).append(PERCENSIGN).append(value).append(PERCENSIGN).append(SINGLE_QUOTES);
        return this;
    }

    /**
     * Returns the live buffer, not a copy, so appending to it changes this builder.
     */
    public StringBuilder done() {
        return sb;
    }

    /**
     * Returns the text built so far; the builder can keep growing after this call.
     */
    @Override
    public String toString() {
        return sb.toString();
    }
}
