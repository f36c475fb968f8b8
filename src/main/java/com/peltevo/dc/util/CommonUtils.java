/*
 * Static helpers for checking input text, parsing numbers with fallbacks and formatting times. The
 * long-valued formatters take Unix seconds and multiply them by 1000, while the String-valued ones
 * parse text. Date work uses the default locale and time zone. The date formatters return an empty
 * string when parsing fails.
 */
package com.peltevo.dc.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateUtils;

import com.peltevo.dc.R;
import com.peltevo.dc.base.log.CardNumberChecker;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
	/**
	 * Shared by formatRelativeDate, formatCompactDateTime and formatDotDate; the field is public
	 * and mutable, so reassigning it changes all three.
	 */
	public static String datePattern = "yyyy-MM-dd HH:mm:ss";
	private static String bikePrefix = "bike:";
	private static String bikeParamKey = "b=";
	/**
	 * Shared by formatOneDecimal: one decimal place and at least one integer digit, e.g. 3 gives
	 * "3.0" and 0.56 gives "0.6".
	 */
	private static DecimalFormat decimalFormat = new DecimalFormat("#0.0");

	/**
	 * Caps the parsed value at def, and null or unparseable text also gives def. E.g. ("150", 100)
	 * gives 100, ("20", 100) gives 20 and ("-5", 100) gives -5, since there is no lower bound.
	 */
	public static int parseIntCapped(String data, int def) {
		int value = def;
		try {
			value = Integer.parseInt(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (value > def) {
			value = def;
		}
		return value;
	}

	// 绝对值接近0时为true
	public static boolean isZero(double num) {
		double epsilon = 0.0000001D; // Or other suitable epsilon

		return Math.abs(num) < epsilon;

	}

	public static boolean isNotEmpty(String text) {
		return !(text == null || "".equals(text));
	}

	/**
	 * 格式化double显示，保留一位小数
	 * 
	 * @param data
	 * @return 格式化后的字符串
	 */
	public static String formatOneDecimal(double data) {
		return decimalFormat.format(data);

	}

	/**
	 * 判断数字是否为0，空串也为true
	 * 
	 * @param input
	 * @return 是否为0
	 */
	public static boolean isZeroNumber(String input) {
		// Null or empty counts as zero. compareTo ignores scale, so "0.00" is zero too.
		// Non-numeric text makes the BigDecimal constructor throw NumberFormatException to the
		// caller.
		if (isEmpty(input))
			return true;
		BigDecimal bigDecimal = new BigDecimal(input);
		return bigDecimal.compareTo(BigDecimal.ZERO) == 0;
	}

	public static boolean isPhoneNumber(String phone) {
		// Accepts exactly eleven digits beginning with 1; spaces, a leading + or a country code
		// make it fail.
		Pattern pattern = Pattern.compile("^1\\d{10}$");
		Matcher matcher = pattern.matcher(phone);
		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isEmail(String strEmail) {
		String strPattern = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	public static boolean isEmpty(String text) {
		return text == null || "".equals(text);
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatDateOrMonth(long time) {
		String timeAgo = "";
		if (time != 0) {

			try {
				// Input is in seconds. The start of the current year is found by formatting now as
				// "yyyy" and parsing it back, which gives the year's first moment in local time.
				// Earlier times show year and month, and later ones the month only.
				Date myDate = new Date(time * 1000);
				Date nowDate = new Date();
				SimpleDateFormat sdf;
				SimpleDateFormat sdfyear = new SimpleDateFormat("yyyy",
						Locale.getDefault());
				SimpleDateFormat sdfday = new SimpleDateFormat("yyyy-MM-dd",
						Locale.getDefault());

				String nowyear = sdfyear.format(nowDate);
				Date nowYearDate = sdfyear.parse(nowyear);
				Date yearDate = new Date(nowYearDate.getTime());
				if (myDate != null) {
					long diff = nowDate.getTime() - myDate.getTime();
					if (myDate.before(yearDate)) {
						sdf = new SimpleDateFormat("yyyy-MM",
								Locale.getDefault());
					} else {

						sdf = new SimpleDateFormat("MM", Locale.getDefault());
					}

					timeAgo = sdf.format(myDate);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return timeAgo;
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatRelativeDate(Context context, String time) {
		String timeAgo = "";
		if (time != null) {

			try {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						datePattern, Locale.getDefault());

				// Unparseable text prints the exception and gives an empty string.
				Date myDate = simpleDateFormat.parse(time);
				Date nowDate = new Date();
				SimpleDateFormat sdfyear = new SimpleDateFormat("yyyy",
						Locale.getDefault());
				SimpleDateFormat sdfday = new SimpleDateFormat("yyyy-MM-dd",
						Locale.getDefault());

				String nowyear = sdfyear.format(nowDate);
				String nowday = sdfday.format(nowDate);
				Date nowYearDate = sdfyear.parse(nowyear);
				Date nowZeroDate = sdfday.parse(nowday);
				Date yearDate = new Date(nowYearDate.getTime());
				Date dayZeroDate = new Date(nowZeroDate.getTime());
				// Yesterday and tomorrow are today's midnight minus or plus a fixed 24 hours.
				Date yesterdayZeroDate = new Date(nowZeroDate.getTime()
						- DateUtils.DAY_IN_MILLIS);
				Date tomorrowZeroDate = new Date(nowZeroDate.getTime()
						+ DateUtils.DAY_IN_MILLIS);
				if (myDate != null) {
					SimpleDateFormat sdf;
					if (myDate.before(yearDate)) {
						sdf = new SimpleDateFormat("yyyy-MM-dd",
								Locale.getDefault());
						timeAgo = sdf.format(myDate);
						return timeAgo;
					} else {
						// Both comparisons are strict, so a time of exactly today's midnight is
						// neither today nor yesterday and falls through to "MM-dd". Later days of
						// this year land there too.
						if (myDate.after(dayZeroDate)
								&& myDate.before(tomorrowZeroDate)) {
							sdf = new SimpleDateFormat("HH:mm",
									Locale.getDefault());
							timeAgo = sdf.format(myDate);
							return timeAgo;

						} else if (myDate.after(yesterdayZeroDate)
								&& myDate.before(dayZeroDate)) {
							return context.getString(R.string.yesterday);

						} else {
							sdf = new SimpleDateFormat("MM-dd",
									Locale.getDefault());
							timeAgo = sdf.format(myDate);
							return timeAgo;

						}

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return timeAgo;
	}

	public static boolean isSafeText(String str) {
		// Matches only when none of : " ' ( ) * , / < = > ? [ \ ] ^ ` { | } ~ appears; an empty
		// string matches.
		String textPattern = "[^\\:\"\\'\\(\\)\\*\\,\\/\\<\\=\\>\\?\\[\\\\\\]\\^\\`\\{\\|\\}\\~]*";
		Pattern p = Pattern.compile(textPattern);
		Matcher m = p.matcher(str);
		return m.matches();
	}

	public static double parseDoubleSafe(String str) {
		double num = 0;
		try {
			// Null or non-numeric text is caught and gives 0, so the result cannot tell a failure
			// from a real zero.
			num = Double.parseDouble(str);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatHourMinute(long time) {
		String timeAgo = "";
		if (time != 0) {

			try {
				// Converts seconds to HH:mm; 0 gives an empty string.
				Date myDate = new Date(time * 1000);
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"HH:mm", Locale.getDefault());

				timeAgo = simpleDateFormat.format(myDate);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return timeAgo;
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatMonthDay(long time) {
		String timeAgo = "";
		if (time != 0) {

			try {
				Date myDate = new Date(time * 1000);
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"MM-dd", Locale.getDefault());

				timeAgo = simpleDateFormat.format(myDate);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return timeAgo;
	}

	public static boolean isValidIdCard(String text) {
		return CardNumberChecker.isValid(text);
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatCompactDateTime(String text) {
		String time = "";
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss", Locale.getDefault());
			// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
			// them over; any failure leaves the empty string.
			simpleDateFormat.setLenient(false);
			Date myDate = simpleDateFormat.parse(text);
			SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(
					datePattern, Locale.getDefault());

			time = simpleDateFormat2.format(myDate);
		} catch (Exception e) {

		}
		return time;
	}

	public static boolean containsBikeKey(String text) {
		// True when "b=" occurs anywhere in text; text must not be null.
		return text.indexOf(bikeParamKey) != -1;
	}

	public static String extractBikeId(String text) {

		if (isNotEmpty(text)) {
			int index = text.indexOf(bikeParamKey);
			if (index != -1) {
				// Returns everything after the first "b=", e.g. "x?b=123&c=1" gives "123&c=1";
				// text without the key comes back whole.
				return text.substring(index + bikeParamKey.length());
			}
			return text;
		}

		return "";
	}

	@SuppressLint("SimpleDateFormat")
	public static long daysUntil(String time) {
		long dayCount = 0;
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault()).parse(time);
			Date now = new Date();
			long diff = date.getTime() - now.getTime();
			// Integer division truncates toward zero: 36 hours ahead gives 1, 36 hours ago gives
			// -1, and anything under a day either way gives 0, as does unparseable text.
			dayCount = diff / DateUtils.DAY_IN_MILLIS;
		} catch (Exception e) {

		}
		return dayCount;

	}

	@SuppressLint("SimpleDateFormat")
	public static String formatDotDate(String time) {
		String timeAgo = "";
		if (time != null) {

			try {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						datePattern, Locale.getDefault());

				// Null or unparseable text gives an empty string; otherwise the datePattern text
				// is rewritten as yyyy.MM.dd.
				Date myDate = simpleDateFormat.parse(time);

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd",
						Locale.getDefault());
				timeAgo = sdf.format(myDate);
				return timeAgo;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return timeAgo;
	}

}
