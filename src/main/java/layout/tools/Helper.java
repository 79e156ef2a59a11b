/*
 * Static helpers that tidy decimal strings read from a scale, group scanner IDs, check code
 * strings, pad text and do local-time date arithmetic. Each method is independent and keeps no
 * state, so they can be called in any order. trimScaleInput combines needToCutDecimals and
 * cutMoreDecimals to limit a reading to three decimals.
 */
package layout.tools;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Helper {

    public static String cutMoreDecimals(String inp, int maxDecimals) {
        String cutted = inp;
        try {
            if (inp.length() > 0) {
                int decPos = inp.indexOf(".");
                decPos++;
                // decPos is the index just past '.', so 0 means no separator and inp.length()
                // means '.' is last; both leave the input unchanged.
                if ((decPos > 0) && (decPos < inp.length())) {
                    // Example "12.34567" with 2: decPos is 3, giving "12.34". If fewer decimals
                    // exist than requested, substring throws, the catch swallows it and the input
                    // is returned as is.
                    cutted = inp.substring(0, decPos + maxDecimals);
                }
            }
        } catch (Exception e) {
        }
        return cutted;
    }

    public static boolean needToCutDecimals(String inp, int maxDecimals) {
        boolean res = false;
        if (inp.length() > 0) {
            // True only when more than maxDecimals characters follow the first '.': "12.3456" with
            // 3 checks 2 < 7-1-3 = 3, true; "12.345" checks 2 < 2, false.
            res = ((inp.contains(".")) && (inp.indexOf(".") < inp.length() - 1 - maxDecimals));
        }
        return res;
    }

    public static int numOfDecimals(String inp) {
        int res = 0;
        if (inp.length() > 0) {
            int decimPos = inp.indexOf(".");
            if (decimPos > -1) {
                // The count includes the '.' itself, so "1.25" gives 3; no '.' gives 0.
                res = inp.length() - decimPos;
            }
        }
        return res;
    }

    /**
     * Acts only when the integer part is longer than maxIntegersLength. It drops the digit just
     * before '.' and then truncates the integer part. Example: "1234.5" with 3 gives "123" + ".5"
     * = "123.5", and "12.345" stays.
     */
    public static String cutLastDigitBeforeSeparator(String inp, int maxIntegersLength) {
        Log.d("MCM", "cutLastDigitBeforeSeparator(" + inp + ", " + String.valueOf(maxIntegersLength)+ ")");
        String res = inp;
        String leftPart;
        String rightPart = "";
        int decimPos = inp.indexOf(".");
        if ((decimPos == -1 ? inp.length() : decimPos) > maxIntegersLength) {
            if (decimPos != -1) {
                leftPart = inp.substring(0, decimPos - 1);
                rightPart = inp.substring(decimPos);
            } else {
                // Without a separator no digit is dropped and the string is only truncated:
                // "12345" with 3 gives "123".
                leftPart = inp;
            }
            if (leftPart.length() > maxIntegersLength) {
                leftPart = leftPart.substring(0, maxIntegersLength);
            }
            Log.d("MCM", " - returning(" + leftPart + rightPart + ")");
            res = leftPart + rightPart;
        }
        return res;
    }

    public static String formatScannerID(String rawID, int digits, String separator) {
        String res = "";
        if (rawID.length() > 0) {
            // Trailing characters that don't fill a whole group are dropped: "AABBC" with 2 and
            // ":" gives "AA:BB".
            int pairs = rawID.length() / digits;
            for (int i = 0; i < pairs; i++) {
                res += rawID.substring(i * digits, (i + 1) * digits) + separator;
            }
            // Removes the last character, the separator appended after the final group, so
            // "AABBCC" gives "AA:BB:CC".
            res = res.substring(0, res.length() - 1);
        } else {
            res = "";
        }
        return res;
    }

    public static void arrayToStr(byte[] inp) {
        String res = "";
        // Logs the signed byte values; the loop stops before the final byte.
        for (int i = 0; i < inp.length - 1; i++) {
            res += (int) inp[i];
            res += " ";
        }
        Log.d("MCM", "buffer : " + res);
    }

    public static byte[] filterScaleReadBuffer(byte[] buffer) {
        int added = 0;
        // The result is always 1024 bytes with kept bytes packed at the front; the count is not
        // returned, so the unused tail stays zero.
        byte[] filteredBuffer = new byte[1024];
        for (int i = 0; i < buffer.length - 1; i++) {
            // keep only bytes in the printable range up to the digit '9'
            if ((buffer[i] > 32) && (buffer[i] <= 57)) {
                filteredBuffer[added] = buffer[i];
                added++;
            }
        }
        return filteredBuffer;
    }

    public static String trimScaleInput(String inp) {
        // Example " 1.23456" becomes "1.23456", then "1.234".
        String res = inp.replaceAll(" ", "");
        if (needToCutDecimals(res, 3)) {
            res = cutMoreDecimals(res, 3);
        }
        return res;
    }

    public static Date cutSeconds(Date date) {
        Calendar calendarDate = Calendar.getInstance();
        calendarDate.setTime(date);
        calendarDate.set(Calendar.SECOND, 0);
        calendarDate.set(Calendar.MILLISECOND, 0);
        // Uses the default time zone; the caller's Date object is not changed, a new one is
        // returned.
        date = calendarDate.getTime();
        return date;
    }

    public static boolean isCodeHealthy(String code) {
        // An empty code passes, as it contains none of the listed characters.
        if (code.contains("\"") || code.contains("'") || code.contains("'") || code.contains("$") ||
                code.contains("!") || code.contains("@") || code.contains("#") ||
                code.contains("%") || code.contains("^") || code.contains("&") || code.contains("*") ||
                code.contains("(") || code.contains(")") || code.contains("{") || code.contains("}") ||
                code.contains("[") || code.contains("]") || code.contains("|") || code.contains("/") ||
                code.contains(".") || code.contains("?")) {
            return false;
        } else {
            return true;
        }
    }

    public static String fillString(String str, int length, String addWith) {
        String res = str;
        // A multi-character filler can overshoot: "ab" to 5 with "xy" gives "abxyxy"; a string
        // already long enough is returned unchanged.
        while (res.length() < length) {
            res += addWith;
        }
        return res;
    }

    public static int daysBetween(Date date1, Date date2) {
        // Uses integer division, which truncates toward zero. 36 hours gives 1, and date2 earlier
        // than date1 gives a negative result. Counted in local time, so two midnights across a
        // daylight-saving switch are one day apart.
        TimeZone tz = TimeZone.getDefault();
        return (int)((date2.getTime() + tz.getOffset(date2.getTime()) - date1.getTime() - tz.getOffset(date1.getTime()))
                / (1000l * 60l * 60l * 24l));
    }

    public static boolean isWorkerCodeHealthy(String workerCode, String appPrefix) {
        int prefixLength = appPrefix.length();
        boolean res;
        try {
            // Only the length of appPrefix is skipped, not its text. "AB123" with "AB" passes; an
            // empty rest, one beyond int range, or a code shorter than the prefix throws and
            // yields false. A leading sign is accepted by parseInt.
            Integer.parseInt(workerCode.substring(prefixLength));
            res = true;
        } catch (Exception e) {
            Log.d("MCM", "Worker code with errors");
            res = false;
        }
        return res;
    }
}
