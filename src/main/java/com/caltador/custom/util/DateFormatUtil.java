/*
 * Formats dates as strings: the current time with any SimpleDateFormat pattern, or a millisecond
 * timestamp as yyyyMMdd in the default time zone.
 */
package com.caltador.custom.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 获取yyyyMMdd类型的date
 * 
 *
 */
public class DateFormatUtil {

	public static final String yyyyMMddHHmm = "yyyyMMddHHmm";

	/** 当前时间按 pattern 格式化 **/
	public static String getCurrentTimeInString(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
	
	public static String getStrDate(long lTime) {
		Date date = new Date(lTime);
		SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyyMMdd");
		return sdFormatter.format(date);
	}
}
