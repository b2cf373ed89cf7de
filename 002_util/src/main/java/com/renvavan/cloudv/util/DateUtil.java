/*
 * Wraps two time calculations: the current Unix time in whole seconds, and the count of whole days
 * between two dates, which is delegated to Joda-Time.
 */
package com.renvavan.cloudv.util;

import java.text.ParseException;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * 日期时间工具类
 * 
 */
public class DateUtil {

	/**
	 * 获取当前unix时间戳(秒)
	 *
	 * @return 当前unix时间戳(秒)
	 */
	public static int currentTimeSeconds() {
		// Integer division drops the milliseconds, so 1700000000999 ms becomes 1700000000 s;
		// intValue then narrows the boxed Long to an int.
		Long now = System.currentTimeMillis() / 1000;
		return now.intValue();
	}
	
	/**
	 * 获取两个日期之间的天数(整数)
	 * 
	 */
	public static int daysBetween(Date beginDate,Date endDate){
		// Joda-Time counts only complete days, so a span of 1 day 23 hours gives 1, and an end
		// date before the begin date gives a negative count.
		DateTime beginTime = new DateTime(beginDate);
		DateTime endTime = new DateTime(endDate);
		return Days.daysBetween(beginTime, endTime).getDays();
	}

	private static final DateTimeFormatter DEFAULT_FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

	public static void main(String[] args) throws ParseException {
		
	}

}
