/*
 * Logging wrapper. Each d/i/w/e call prefixes the message with a millisecond timestamp, the
 * calling thread id and a caller name, sends it to the Android log under one fixed tag, and hands
 * it to writeLog. readLog and clearLog address SharedPreferences entries by tag, where an empty
 * tag selects a key built from the current time. clearAllLog wipes the whole preference file.
 */
package com.talvolia.scanner.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil
{
	private static final String LOG_NAME = "Barcoder";
	private static final String PREFERENCES_NAME = "com.android.isu.LogSharedPreferences";

	public static void d(String name, String strLog)
	{
		String logStr = getLogString(name, strLog);
		Log.d(LOG_NAME, logStr);
		writeLog(logStr);
	}

	public static void i(String name, String strLog)
	{
		String logStr = getLogString(name, strLog);
		Log.i(LOG_NAME, logStr);
		writeLog(logStr);
	}

	public static void w(String name, String strLog)
	{
		String logStr = getLogString(name, strLog);
		Log.w(LOG_NAME, logStr);
		writeLog(logStr);
	}

	public static void e(String name, String strLog)
	{
		String logStr = getLogString(name, strLog);
		Log.e(LOG_NAME, logStr);
		writeLog(logStr);
	}

	public static void d(String name, String strTitle, String strLog)
	{
		String logStr = getLogString(name, strTitle, strLog);
		Log.d(LOG_NAME, logStr);
		writeLog(logStr);
	}

	public static void i(String name, String strTitle, String strLog)
	{
		String logStr = getLogString(name, strTitle, strLog);
		Log.i(LOG_NAME, logStr);
		writeLog(logStr);
	}

	public static void w(String name, String strTitle, String strLog)
	{
		String logStr = getLogString(name, strTitle, strLog);
		Log.w(LOG_NAME, logStr);
		writeLog(logStr);
	}

	public static void e(String name, String strTitle, String strLog)
	{
		String logStr = getLogString(name, strTitle, strLog);
		Log.e(LOG_NAME, logStr);
		writeLog(logStr);
	}

	public static void e(Exception e)
	{
		if (e == null)
		{
			return;
		}

		// The text is toString() followed by one stack frame per line, framed by marker lines so
		// the block stands out in the log.
		String logStr = "";
		StackTraceElement[] sts = e.getStackTrace();
		logStr += "\nXXXXX--XXXXX--XXXXX--XXXXX--XXXXX\n";
		logStr += "e.toString() = " + e.toString() + "\n";
		logStr += "element[" + sts.length + "] = " + "\n";
		for (int i = 0; i < sts.length; i++)
		{
			logStr += sts[i].toString() + "\n";
		}
		logStr += "XXXXX--XXXXX--XXXXX--XXXXX--XXXXX\n";
		Log.e(LOG_NAME, logStr);
		writeLog(logStr);
	}

	private static void writeLog(String log)
	{
	}

	public static String readLog(Context context, String tag)
	{
		// A missing key reads as an empty string.
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String log = "";
		// tag must not be null, since equals is called on it; "" maps to the time-based key of the
		// current ten-minute window.
		if (tag.equals(""))
		{
			log = preferences.getString(getTagString(), "");
		}
		else
		{
			log = preferences.getString(tag, "");
		}
		return log;
	}

	public static void clearLog(Context context, String tag)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		if (tag.equals(""))
		{
			editor.putString(getTagString(), "");
		}
		else
		{
			editor.putString(tag, "");
		}
		// commit writes synchronously and blocks until the change is stored.
		editor.commit();
	}

	public static void clearAllLog(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}

	@SuppressLint("SimpleDateFormat")
	private static String getLogString(String name, String strTitle, String strLog)
	{
		// Produces "[<time>] [<thread id>] [<name>] <title>--<message>", with a new formatter
		// built on each call.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return "[" + sDateFormat.format(new Date()) +
				"] [" + Thread.currentThread().getId() +
				"] [" + name +
				"] " + strTitle +
				"--" + strLog;
	}

	@SuppressLint("SimpleDateFormat")
	private static String getLogString(String name, String strLog)
	{
		// Without a title, the name bracket is followed by a space and then "--", giving "[name]
		// --message".
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return "[" + sDateFormat.format(new Date()) +
				"] [" + Thread.currentThread().getId() +
				"] [" + name +
				"] " +
				"--" + strLog;
	}

	@SuppressLint("SimpleDateFormat")
	private static String getTagString()
	{
		// The key keeps the first 11 of the 12 digits of yyyyMMddHHmm and drops the last minute
		// digit, so it changes every ten minutes; 14:37 and 14:39 share a key.
		String format = "yyyyMMddHHmm";
		SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
		String tagString = sDateFormat.format(new Date()).substring(0, format.length() - 1);
		return tagString;
	}
}
