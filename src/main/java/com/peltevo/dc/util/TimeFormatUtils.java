/*
 * Formats timestamp text written in the given pattern by its distance from now. A time before the
 * current year shows as yyyy-MM-dd HH:mm. A time within the last day and after today's midnight
 * shows as HH:mm, and any other as MM-dd HH:mm. Unparseable text prints the exception and gives an
 * empty string. Parsing and formatting use the default locale and time zone.
 */
package com.peltevo.dc.util;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatUtils {
	public static String defaultPattern = "yyyy-MM-dd HH:mm:ss";

	@SuppressLint("SimpleDateFormat")
	public static String formatTimeAgo(String time, String pattern) {
		String timeAgo = "";
		if (time != null) {

			try {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						pattern);
				
				Date myDate = simpleDateFormat.parse(time);
				Date nowDate = new Date();
				SimpleDateFormat sdfyear = new SimpleDateFormat("yyyy");
				SimpleDateFormat sdfday = new SimpleDateFormat("yyyy-MM-dd");

				String nowyear = sdfyear.format(nowDate);
				String nowday = sdfday.format(nowDate);
				Date nowYearDate = sdfyear.parse(nowyear);
				Date nowZeroDate = sdfday.parse(nowday);
				Date yearDate = new Date(nowYearDate.getTime());
				Date dayZeroDate = new Date(nowZeroDate.getTime());
				if (myDate != null) {
					long diff = nowDate.getTime() - myDate.getTime();
					SimpleDateFormat sdf = null;
					
					if (myDate.before(yearDate)) {
						sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					} else if (diff < DateUtils.DAY_IN_MILLIS
							&& myDate.after(dayZeroDate)) {
						sdf = new SimpleDateFormat("HH:mm");
					} else {
						sdf = new SimpleDateFormat("MM-dd HH:mm");
					}

					timeAgo = sdf.format(myDate);
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return timeAgo;
	}
}
