/*
 * Static helpers for date formatting in the default locale, news timestamps labelled relative to
 * today, app version lookup, restarting the process through an alarm, finding the first
 * non-loopback IP address, null-guarded callbacks, digit parsing and sleeping. The formatting
 * methods all go through getDate, which takes a pattern and a millisecond timestamp. The
 * seconds-based variants multiply by 1000 before delegating. No state is kept apart from
 * constants.
 */
package by.melvono.core.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import by.melvono.core.R;

import app.text.Log2;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import androidx.core.util.Consumer;

import app.logging.ErrorReporter;

public class Utils {
    public static final String LOG_INFO = "dd.MM HH:mm:ss.SSS";
    public static final long FIFA_BANNER_START_DATE = new GregorianCalendar(2018, 5, 14).getTimeInMillis();
    public static final long FIFA_BANNER_END_DATE = new GregorianCalendar(2018, 6, 14).getTimeInMillis();

    public static final int NOTICE_FREQUENCY_HI = 1;
    public static final int NOTICE_FREQUENCY_MID = 3;
    public static final int NOTICE_FREQUENCY_LOW = 5;

    public static final int TIMES_TO_SHOW_NOTICE_HI = 19;
    public static final int TIMES_TO_SHOW_NOTICE_MID = 29;
    public static final int TIMES_TO_SHOW_NOTICE_LOW = 24;

    public static final String TIME_LIST_DATA = "dd MMM yyyy";
    public static final String TIME_LIST_TIME = "HH:mm";

    public static final String TIME_TV_HEADER = "EEEE, d MMMM";
    public static final String TIME_TV = "HH:mm";

    static final String DEFVIERSION = "1.0.1";

    /**
     * The argument is compared directly with the millisecond values from getTimeInMillis, and both
     * ends of the range are inclusive.
     */
    public static boolean isWorldCupTime(long currentDateInSec) {
        return currentDateInSec >= FIFA_BANNER_START_DATE && currentDateInSec <= FIFA_BANNER_END_DATE;
    }

    public static String dateFormatFull(long dateInSec) {
        return getDate("dd.MM.yy", dateInSec);
    }

    /**
     * A new SimpleDateFormat is built on every call, so no formatter instance is shared between
     * threads. The tag is the pattern and dateTime is in milliseconds.
     */
    public static String getDate(String tag, long dateTime) {
        DateFormat formatter = new SimpleDateFormat(tag, Locale.getDefault());

        return formatter.format(new Date(dateTime));
    }

    public static String getDate(Context context, int format, long dateTime) {
        return getDate(context.getString(format), dateTime);
    }


    /**
     * Chooses a resource pattern from the number of calendar days between today and dateTime,
     * counted across year boundaries. A difference of 0 uses the today pattern, 1 the yesterday pattern, and anything
     * else the general one. For example, today being day 120 and the news being day 119 gives the
     * yesterday pattern.
     */
    public static String getNewsDate(long dateTime, Resources resources) {
        switch (daysAgo(dateTime)) {
            case 0:
                return getDate(resources.getString(R.string.title_news_time_today), dateTime);
            case 1:
                return getDate(resources.getString(R.string.title_news_time_yesterday), dateTime);
            default:
                return getDate(resources.getString(R.string.title_news_time), dateTime);
        }
    }

    private static int daysAgo(long dateTime) {
        Calendar now = Calendar.getInstance();
        Calendar news = Calendar.getInstance();
        news.setTimeInMillis(dateTime);
        int diff = now.get(Calendar.DAY_OF_YEAR) - news.get(Calendar.DAY_OF_YEAR);
        int years = now.get(Calendar.YEAR) - news.get(Calendar.YEAR);
        if (years == 1) {
            diff += news.getActualMaximum(Calendar.DAY_OF_YEAR);
        } else if (years != 0) {
            return -1;
        }
        return diff;
    }

    public static String dataFormatFromSec(String tag, long dateTime) {
        return getDateFormatFromSec(tag, dateTime);
    }

    /**
     * Converts seconds to milliseconds before formatting, so 90 becomes 90000.
     */
    public static String getDateFormatFromSec(String mask, long dateTime) {
        return getDate(mask, dateTime * 1000);
    }

    public static String dataFormatFromSec(long dateTime) {
        return getDateFormatFromSec(TIME_LIST_TIME, dateTime);
    }

    /**
     * Formats in GMT, giving the time of day since midnight GMT. For example, 3723000 gives
     * 01:02:03, and values of a day or more wrap around.
     */
    public static String dateFormat_GMT0(long dateTime) {
        DateFormat formatter = new SimpleDateFormat("HH:mm:ss",
                Locale.getDefault());
        Date date = new Date(dateTime);

        formatter.setTimeZone(TimeZone.getTimeZone("GMT0"));
        return formatter.format(date);
    }

    /**
     * Returns versionName, plus versionCode in parentheses when withBuild is set, so 2.3 and 45
     * give "2.3(45)". If the package lookup fails, defVer is returned.
     */
    public static String getVersionName(Context context, String defVer, boolean withBuild) {
        String version = defVer;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName + (withBuild ? "(" + pInfo.versionCode + ")" : "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getVersionName(Context context) {
        return getVersionName(context, DEFVIERSION, false);
    }

    public static String getVersionName(Context context, boolean withBuild) {
        return getVersionName(context, DEFVIERSION, withBuild);
    }

    public static String getVersionName(Context context, String defVer) {
        return getVersionName(context, defVer, false);
    }

    /**
     * Uses the same day-of-year choice as the two-argument version, but each resource string is
     * first filled with tag through String.format, and the result is then used as the date
     * pattern.
     */
    public static String getNewsDate(long dateTime, Resources resources, String tag) {
        switch (daysAgo(dateTime)) {
            case 0:
                return getDate(String.format(Locale.getDefault(), resources.getString(R.string.news_time_today), tag), dateTime);
            case 1:
                return getDate(String.format(Locale.getDefault(), resources.getString(R.string.news_time_yesterday), tag), dateTime);
            default:
                return getDate(String.format(Locale.getDefault(), resources.getString(R.string.news_time), tag), dateTime);
        }
    }

    /**
     * An interruption ends the sleep early and is only printed, not rethrown.
     */
    public static void sleep(long interval) {
        try {
            Thread.sleep(interval);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // Schedules the activity to relaunch shortly after this process exits
    public static void restartProcess(Context context, Class<? extends Activity> main) {
        int flags;
        // FLAG_IMMUTABLE is added only from API 23. The flags are distinct bits, so adding them to
        // FLAG_CANCEL_CURRENT combines them.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = 0;
        }

        PendingIntent intent = PendingIntent.getActivity(context, 123456,
                new Intent(context, main), PendingIntent.FLAG_CANCEL_CURRENT + flags);
        AlarmManager alarm = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // The alarm has to be set before System.exit ends this process. About 100 ms later it
        // starts the activity.
        alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent);
        System.exit(0);
    }


    /**
     * Returns the first non-loopback address in interface enumeration order, of whichever address
     * family. It returns an empty string when there is none, or when enumeration throws, in which
     * case the error is logged.
     */
    public static String getIpAddress() {
        String address = "";
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress()) {
                        String hostAddress = addr.getHostAddress();
                        // A colon marks an IPv6 literal. IPv6 results are upper-cased, so
                        // fe80::1%wlan0 becomes FE80::1.
                        boolean isIPv4 = hostAddress.indexOf(':') < 0;

                        if (isIPv4)
                            return hostAddress;
                        else {
                            // drop the IPv6 zone suffix
                            int delim = hostAddress.indexOf('%');
                            return delim < 0 ? hostAddress.toUpperCase() : hostAddress.substring(0, delim).toUpperCase();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log2.getHelper(ErrorReporter.class).logError(e);
        }
        return address;
    }

    /**
     * Runs the callback with the value only when the value is non-null.
     */
    public static <T> void let(T optional, Consumer<T> callback) {
        if (optional != null) {
            callback.accept(optional);
        }
    }

    /**
     * Strips every non-digit and parses what remains, so "ab12-3" gives 123. No digits, or a
     * number too large for int, gives -1. A null source throws NullPointerException.
     */
    public static int parseDigits(String source) {
        int result = -1;
        try {
            String value = source.replaceAll("\\D+", "");
            result = Integer.parseInt(value);
        } catch (NumberFormatException ignore) {
        }

        return result;
    }

    public static String getTvDate(long dateTime) {
        return getDate(TIME_TV, dateTime);
    }

    public static String getTVHeaderDate(long dateTime) {
        return getDate(TIME_TV_HEADER, dateTime);
    }
}
