package com.caltador.custom.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 获取yyyyMMdd类型的date
 * 
 *
 */
public class DateFormatUtil {
	
	public static String getStrDate(long lTime) {
		Date nowTime = new Date(lTime);
		SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyyMMdd");
		return sdFormatter.format(nowTime);
	}
}
