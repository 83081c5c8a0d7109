/*
 * Stand-in for com.hj.util.DateUtils (an outside utility library no registry serves): formats a date.
 */
package com.hj.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String format(Date date, SimpleDateFormat format) {
        return format.format(date);
    }
}
