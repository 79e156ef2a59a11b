/*
 * Formats dates, times and durations as display strings with Chinese unit characters, from epoch
 * milliseconds, Date objects or 12-digit yyMMddHHmmss strings. The Date and millisecond variants
 * build a new SimpleDateFormat per call in the default locale and time zone. The BCD6 string
 * variants only slice digits and return any input that is not 12 characters long unchanged. The
 * duration helpers parse two timestamps, take the absolute difference, and render it either as
 * zero-padded hours:minutes:seconds or as day, hour and minute words.
 */
package com.talvolia.scanner.util;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class BCDateFormat
{
	/** 一秒的毫秒数 **/
	private static final long ONE_SECONDS = 1 * 1000;
	/** 一分钟的毫秒数 **/
	private static final long ONE_MINUTES = 60 * 1000;
	/** 一小时的毫秒数 **/
	private static final long ONE_HOURS = 60 * 60 * 1000;
	/** 一天的毫秒数 **/
	private static final long ONE_DAY = 24 * 60 * 60 * 1000;

	public static String getTimeFormat(long milliseconds)
	{
		return getTimeFormat(new Date(milliseconds));
	}

	public static String getTimeFormat(Context context, long milliseconds, String format)
	{
		return getTimeFormat(context, new Date(milliseconds), format);
	}

	public static String getTimeFormat(Context context, Date date, String format)
	{
		// A null date yields null here, as in getTimeFormat(Date), while the WithoutYear,
		// getDateFormat and getClockFormat overloads substitute the current time.
		String dateTime = null;
		if (date != null)
		{
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			dateTime = formatter.format(date);
		}
		return dateTime;
	}

	public static String getTimeFormat(Date date)
	{
		String dateTime = null;
		if (date != null)
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			dateTime = formatter.format(date);
		}
		return dateTime;
	}

	/**
	 * 6字节BCD码日期格式转换
	 * 
	 * @param date
	 *            6个字节的BCD码，yyMMddHHmmss
	 */
	public static String getTimeFormatByBCD6(String date)
	{
		// Digits 0-1 become the year after a fixed "20", digits 2-3 the month, 4-5 the day, 6-7
		// the hour and 8-9 the minute; the seconds digits are dropped.
		if (date != null && date.length() == 12)
		{
			return "20" + date.substring(0, 2) + "年" + date.substring(2, 4) + "月" + date.substring(4, 6) + "日 "
					+ date.substring(6, 8) + ":" + date.substring(8, 10);
		}
		return date;
	}

	public static String getTimeFormatWithoutYear(long milliseconds)
	{
		return getTimeFormatWithoutYear(new Date(milliseconds));
	}

	public static String getTimeFormatWithoutYear(Date date)
	{
		// A null date falls back to the current time rather than giving null.
		date = (date == null) ? new Date() : date;
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm");
		return formatter.format(date);
	}

	/**
	 * 6字节BCD码日期格式转换
	 * 
	 * @param date
	 *            6个字节的BCD码，yyMMddHHmmss
	 */
	public static String getTimeFormatWithoutYearByBCD6(String date)
	{
		if (date != null && date.length() == 12)
		{
			// Uses the same slicing as getTimeFormatByBCD6, minus the year digits.
			return date.substring(2, 4) + "月" + date.substring(4, 6) + "日 " + date.substring(6, 8) + ":"
					+ date.substring(8, 10);
		}
		return date;
	}

	public static String getDateFormat(long milliseconds)
	{
		return getDateFormat(new Date(milliseconds));
	}

	public static String getDateFormat(Date date)
	{
		date = (date == null) ? new Date() : date;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		return formatter.format(date);
	}

	/**
	 * 6字节BCD码日期格式转换
	 * 
	 * @param date
	 *            6个字节的BCD码，yyMMddHHmmss
	 */
	public static String getDateFormatByBCD6(String date)
	{
		if (date != null && date.length() == 12)
		{
			return "20" + date.substring(0, 2) + "年" + date.substring(2, 4) + "月" + date.substring(4, 6) + "日";
		}
		return date;
	}

	public static String getDateFormatWithoutYear(long milliseconds)
	{
		return getDateFormatWithoutYear(new Date(milliseconds));
	}

	public static String getDateFormatWithoutYear(Date date)
	{
		date = (date == null) ? new Date() : date;
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
		return formatter.format(date);
	}

	/**
	 * 6字节BCD码日期格式转换
	 * 
	 * @param date
	 *            6个字节的BCD码，yyMMddHHmmss
	 */
	public static String getDateFormatWithoutYearByBCD6(String date)
	{
		if (date != null && date.length() == 12)
		{
			return date.substring(2, 4) + "月" + date.substring(4, 6) + "日";
		}
		return date;
	}

	public static String getClockFormat(long milliseconds)
	{
		return getClockFormat(new Date(milliseconds));
	}

	public static String getClockFormat(Date date)
	{
		date = (date == null) ? new Date() : date;
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		return formatter.format(date);
	}

	/**
	 * 6字节BCD码日期格式转换
	 * 
	 * @param date
	 *            6个字节的BCD码，yyMMddHHmmss
	 */
	public static String getClockFormatByBCD6(String date)
	{
		if (date != null && date.length() == 12)
		{
			// Only the hour and minute digits, 6 through 9, are used.
			return date.substring(6, 8) + ":" + date.substring(8, 10);
		}
		return date;
	}

	public static int getWeekFormat(Date date)
	{
		date = (date == null) ? new Date() : date;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Returns Calendar's day-of-week constant, from 1 for Sunday to 7 for Saturday.
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	public static String getDurationTimeFormat(String start, String end)
	{
		return getDurationTimeFormat(start, end, 0);
	}

	/**
	 * 两个指定固定格式的时间差
	 * 
	 * @param start
	 * @param end
	 * @param type
	 *            结果返回格式（默认00:00:00）
	 */
	public static String getDurationTimeFormat(String start, String end, int type)
	{
		// Both inputs are parsed with the 14-digit yyyyMMddHHmmss pattern; type 0 selects the
		// clock-style result, and any other value selects the worded one.
		return getDurationTimeFormat(start, end, "yyyyMMddHHmmss", type);
	}

	public static String getDurationTimeFormat(String start, String end, String formatDate)
	{
		return getDurationTimeFormat(start, end, formatDate, 0);
	}

	/**
	 * 两个指定时间差
	 * 
	 * @param start
	 * @param end
	 * @param formatDate
	 * @param type
	 *            结果返回格式（默认00:00:00）
	 */
	public static String getDurationTimeFormat(String start, String end, String formatDate, int type)
	{
		// An unparseable start or end is swallowed and leaves the difference at 0, so the result
		// is "00:00:00" or "0秒" rather than an error; Math.abs makes the order of start and end
		// irrelevant.
		SimpleDateFormat sdf = new SimpleDateFormat(formatDate);
		long milliseconds = 0;
		try
		{
			long timestart = sdf.parse(start).getTime();
			long timeend = sdf.parse(end).getTime();
			milliseconds = Math.abs(timeend - timestart);
		}
		catch (ParseException e)
		{
		}
		return (type == 0) ? getDurationTimeFormat2(milliseconds) : getDurationTimeFormat(milliseconds);
	}

	public static String getDurationTimeFormat(long milliseconds)
	{
		String duration = "";
		if (milliseconds <= 0)
		{
			duration = "0秒";
		}
		else
		{
			// Example: 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second and gives "1天1小时1分钟".
			// A zero unit is skipped, so 3,600,000 ms gives "1小时".
			int day = (int) (milliseconds / ONE_DAY);
			if (day > 0)
			{
				milliseconds -= day * ONE_DAY;
				duration += (day + "天");
			}
			int hour = (int) (milliseconds / ONE_HOURS);
			if (hour > 0)
			{
				milliseconds -= hour * ONE_HOURS;
				duration += (hour + "小时");
			}
			int minute = (int) (milliseconds / ONE_MINUTES);
			if (minute > 0)
			{
				milliseconds -= minute * ONE_MINUTES;
				duration += (minute + "分钟");
			}
			// Seconds are appended only when day, hour and minute are all zero, so 59,999 ms gives
			// "59秒" and 61,000 ms gives "1分钟".
			if (day <= 0 && hour <= 0 && minute <= 0)
			{
				int second = (int) (milliseconds / ONE_SECONDS);
				duration += (second + "秒");
			}
		}
		return duration;
	}

	public static String getDurationTimeFormat2(long milliseconds)
	{
		String duration = "";
		if (milliseconds <= 0)
		{
			duration = "00:00:00";
		}
		else
		{
			// Hours are not reduced to days, so 90,061,000 ms gives "25:01:01". Units under 10 get
			// a leading zero, and any remainder under a second is truncated.
			int hour = (int) (milliseconds / ONE_HOURS);
			if (hour > 0)
			{
				milliseconds -= hour * ONE_HOURS;
				if (hour < 10)
				{
					duration += "0" + hour + ":";
				}
				else
				{
					duration += hour + ":";
				}
			}
			else
			{
				duration += "00:";
			}

			int minute = (int) (milliseconds / ONE_MINUTES);
			if (minute > 0)
			{
				milliseconds -= minute * ONE_MINUTES;
				if (minute < 10)
				{
					duration += "0" + minute + ":";
				}
				else
				{
					duration += minute + ":";
				}
			}
			else
			{
				duration += "00:";
			}

			int second = (int) (milliseconds / ONE_SECONDS);
			if (second < 10)
			{
				duration += "0" + second + "";
			}
			else
			{
				duration += second + "";
			}
		}
		return duration;
	}

	/**
	 * 格式化时间为小时:分钟:秒
	 * 
	 * @param time
	 *            yyMMddHHmmss
	 */
	public static String getDurationTimeFormat(String time)
	{
		// Reads characters 6-7, 8-9 and 10 onward as hours, minutes and seconds. Unlike the BCD6
		// helpers it checks neither null nor length, so input shorter than 10 characters throws.
		String hour = time.substring(6, 8);
		String minute = time.substring(8, 10);
		String second = time.substring(10);
		return hour + ":" + minute + ":" + second;
	}
}
