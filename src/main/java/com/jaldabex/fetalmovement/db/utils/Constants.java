/*
 * Shared constants: a notification id, string keys for timer and count state, and a minimum
 * pregnancy week.
 */
package com.jaldabex.fetalmovement.db.utils;

/**
 * 常量类
 */
public class Constants {

    public static final int NOTIFIACTION_COUNT_ALARM_ID = 100;

	// 胎动计时开始时间
	public static final String START_COUNT = "start_count";

	// 计时已经过去的时间
	public static final String PASS_MILLIS = "down_millis";

	// 倒计时进度
	public static final String DOWN_PROGRESS = "down_progress";

	// 胎动次数
	public static final String FETAL_MOVEMENT_COUNT = "fetal_movement_count";

	// 前往统计
	public static final String GO_TO_STATISTICS = "go_to_statistics";

	/**
	 * The weekly average in FetalMovementDao moves a failing window end to the pregnancy start
	 * plus this many weeks.
	 */
	public static final int MIN_PREGNANCY_WEEK = 28;

}
