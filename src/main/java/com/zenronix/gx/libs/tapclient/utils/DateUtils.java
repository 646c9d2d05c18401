/*
 * Provides shared date formatters for day, hour, readable and timestamp patterns, and returns the
 * current day as yyyyMMdd text.
 */
package com.zenronix.gx.libs.tapclient.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils{

    /**
     * Each formatter uses the JVM default locale and time zone.
     */
    final public static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    final public static SimpleDateFormat hourSdf = new SimpleDateFormat("yyyyMMddHH");
    final public static SimpleDateFormat fullSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    final public static SimpleDateFormat timestampFull = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    final public static SimpleDateFormat timestamp = new SimpleDateFormat("yyyyMMddHHmmss");

    public static String today(){
        // Builds a new formatter from sdf's pattern, so this call shares no formatter state with
        // other callers.
        return new SimpleDateFormat(sdf.toPattern()).format(new Date());
    }
}
