/*
 * Stand-in for the engine's database dates: a date as its GMT text in the database's form.
 */
package com.syrerio.twg.engine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TWGDbDates {

    public static String toGMTDateString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }
}
