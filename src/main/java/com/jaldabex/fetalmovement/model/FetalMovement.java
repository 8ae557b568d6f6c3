/*
 * Holds one counting session's start time and tap count. It judges whether that count is normal
 * from two inputs: a pregnancy-week check in Utils and last week's average read from the stored
 * records.
 */
package com.jaldabex.fetalmovement.model;

import com.jaldabex.fetalmovement.YohoApp;
import com.jaldabex.fetalmovement.utils.Utils;

import java.util.Calendar;

public class FetalMovement extends BaseEntity {

    private Calendar countAt;
    private int countNum;

    public int getCountNum() {
        return countNum;
    }

    public void setCountNum(int countNum) {
        this.countNum = countNum;
    }

    public Calendar getCountAt() {
        return countAt;
    }

    public void setCountAt(Calendar countAt) {
        this.countAt = countAt;
    }

    /**
     * method : { 异常情况：(根据上周平均数据) 1、如果有效的统计数据大于5次，小于(上周有效期的平均次数*50%)次，即为数据异常
     * 2、如果有效的统计数据大于5次，大于(上周有效期的平均次数*150%)次，即为数据异常 }
     */
    public boolean isNormal() {
        boolean isNormal = true;

        // 所在周是否足月，足月 true，不足月 false
        final boolean isValidPregnancyWeek = !Utils.isNotValidPregnancyWeek(getCountAt());

        // 不足月周的数据直接返回正常，少于3次的数据为异常
        if (isValidPregnancyWeek) {
            // Fewer than 3 movements is abnormal whatever last week looked like. When last week's
            // average is 0 or less, meaning no stored average, any count of 3 or more stays
            // normal.
            if (countNum < 3) {
                isNormal = false;
            } else {
                // 获取上周有效数据的平均值
                final float validAvg = YohoApp.persist.fetalMovementDao.findLastWeekValidAvg();
                // For example, a last-week average of 20 gives a lower bound of 10, so a count of
                // 8 is abnormal. A count of 4 skips both bounds because it is not above 5.
                if (validAvg > 0 && countNum > 5 && countNum < 0.5 * validAvg) {
                    isNormal = false;
                } else if (validAvg > 0 && countNum > 5 && countNum > 1.5 * validAvg) {
                    isNormal = false;
                } else if (validAvg > 0 && countNum * 12 > 100 && validAvg * 12 > 100) {
                    // 本次与上周平均值按12倍折算均超过100次，保持正常
                    isNormal = true;
                }
            }
        }
        return isNormal;
    }
}
