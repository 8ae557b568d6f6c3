/*
 * Sorts lists of FetalMovement in place by their getCountAt time, ascending or descending. Both
 * sort methods hand each comparison to compareDate. compareDate turns each Calendar into
 * milliseconds and substitutes a sentinel for null. It then negates the result for descending
 * order, so entries without a time end up last in either direction.
 */
package com.jaldabex.fetalmovement.utils;

import com.jaldabex.fetalmovement.model.FetalMovement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class SortUtils {

    public static void sortFetalMovementAsc(ArrayList<FetalMovement> fetalMovements) {
        Collections.sort(fetalMovements, new Comparator<FetalMovement>() {
            @Override
            public int compare(FetalMovement lhs, FetalMovement rhs) {
                return compareDate(lhs.getCountAt(), rhs.getCountAt(), false);
            }
        });
    }

    public static void sortFetalMovementDesc(ArrayList<FetalMovement> fetalMovements) {
        Collections.sort(fetalMovements, new Comparator<FetalMovement>() {
            @Override
            public int compare(FetalMovement lhs, FetalMovement rhs) {
                return compareDate(lhs.getCountAt(), rhs.getCountAt(), true);
            }
        });
    }

    /**
     * 比较时间大小
     * @param lhs
     * @param rhs
     * @param isDESC true->desc
     * @return
     */
    public static int compareDate(Calendar lhs, Calendar rhs, boolean isDESC) {
        // Null is handled differently for each direction. Ascending maps null to Long.MAX_VALUE,
        // while descending leaves it at 0 and relies on the final negation. Example, descending
        // with lhs null and rhs 1000: 0 < 1000 gives -1, which is negated to 1, so the null entry
        // sorts after. Two nulls compare equal.
        long lhsMills = 0;
        long rhsMills = 0;
        if (lhs == null) {
            if (!isDESC) {
                lhsMills = Long.MAX_VALUE;
            }
        }
        if (lhs != null) {
            lhsMills = lhs.getTimeInMillis();
        }
        if (rhs == null) {
            if (!isDESC) {
                rhsMills = Long.MAX_VALUE;
            }
        }
        if (rhs != null) {
            rhsMills = rhs.getTimeInMillis();
        }
        int flag = 0;
        if (lhsMills < rhsMills) {
            flag = -1;
        } else if (lhsMills == rhsMills) {
            flag = 0;
        } else {
            flag = 1;
        }
        if (isDESC) {
            return -flag;
        }
        return flag;
    }
}
