/*
 * Formats a millisecond duration as clock text, plain seconds, spoken text or a percentage; each
 * time method takes the absolute value first, so negative durations print like positive ones.
 */
package com.draranor.app.helper;

/**
 * Format time (mostly in time frame form, such as touch time) in different format
 *
 */
public class TimeFormatHelper {
    /*00:00:00.000*/

    public static String formatInHourMinuteSecMilliSec(long time) {
        time = Math.abs(time);
        int milli = (int) (time % 1000);
        int sec = (int) (time / 1000) % 60;
        // Total minutes minus whole hours times 60: 3,725,042 ms gives 1 h, 2 min, 5 s and 42 ms,
        // printed 01:02:05.042.
        int min = (int) (time / 1000) / 60 - (int) (time / 1000 / 3600) * 60;
        int hour = (int) (time / 3600000);
        return String.format("%02d:%02d:%02d.%03d", hour, min, sec, milli);
    }

    /*00:00.000*/

    public static String formatInMinuteSecMilliSec(long time) {
        time = Math.abs(time);
        int milli = (int) (time % 1000);
        // Minutes are not wrapped at 60, so 3,725,042 ms prints 62:05.042.
        int min = (int) (time / 1000) / 60;
        int sec = (int) (time / 1000) % 60;
        return String.format("%02d:%02d.%03d", min, sec, milli);
    }

    /*0 h 0 m*/
    public static String formatInHourMinute(long time) {
        time = Math.abs(time);
        int hour = (int) (time / 3600000);
        int minute = (int) (time / 1000) / 60 - hour * 60;
        return String.format("%d h %d m", hour, minute);
    }

    /*0.000 s*/

    public static String formatInSecMilliSec(long time) {
        time = Math.abs(time);
        int milli = (int) (time % 1000);
        // All seconds stay in one field: 3,725,042 ms prints 3725.042 s.
        int sec = (int) (time / 1000);
        return String.format("%d.%03d s", sec, milli);
    }

    //    01 minute 10 seconds .110
    public static String timeFormatForSpeech(long time) {
        time = Math.abs(time);
        int milli = (int) (time % 1000);
        int sec = (int) (time / 1000) % 60;
        int min = (int) (time / 1000) / 60;
        // Under a minute the minute part is dropped, so 9,005 ms gives 09 seconds .005.
        if (min == 0) {
            return String.format("%02d seconds .%03d", sec, milli);
        } else {
            return String.format("%02d minute %02d seconds .%03d", min, sec, milli);
        }
    }

    public static String formatInPercentage(float f) {
        float d = 100 * f;
        // 0.12345 gives 12.345%; the default locale sets the decimal separator.
        return String.format("%.3f%%", d);
    }
}
