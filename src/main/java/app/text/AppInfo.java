package app.text;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Field;

import app.debug.AppContext;
import app.resources2.StringIds;

import androidx.core.content.pm.PackageInfoCompat;

public class AppInfo {
    /**
     * Returns defaultValue when the package is not installed; with includeVersion the label is
     * followed by the PackageInfoCompat.getLongVersionCode value in parentheses.
     */
    public static String resolveAppLabel(Context context, String packageName, String defaultValue, boolean includeVersion) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            if (includeVersion) {
                // The package info is fetched only when the version is requested. Both lookups
                // share one try, so a missing package at either step yields defaultValue.
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                // For example, the label "News" with version code 42 gives "News (42)".
                return String.format("%s (%s)", pm.getApplicationLabel(info), Long.valueOf(PackageInfoCompat.getLongVersionCode(packageInfo)));
            }
            return pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }

    public static String getOwnAppLabel(Context context, boolean withVersion) {
        // If the app's own package lookup fails, the app_name string is returned instead.
        return resolveAppLabel(context, context.getPackageName(), context.getString(StringIds.app_name), withVersion);
    }

    public static String getDeviceInfo() {
        // Parts joined by single spaces; the last is the name of the VERSION_CODES field whose
        // value is SDK_INT.
        return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + versionCodeName(Build.VERSION.SDK_INT);
    }

    private static String versionCodeName(int sdkInt) {
        // Returns the name of a VERSION_CODES field whose value equals sdkInt. When several match,
        // the first in getFields order wins, and that order is not specified. If none matches, the
        // number itself is returned, e.g. "34".
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                if (field.getInt(null) == sdkInt) {
                    return field.getName();
                }
            } catch (IllegalAccessException | IllegalArgumentException | NullPointerException e) {
                // Not a readable int constant; skip it.
            }
        }
        return String.valueOf(sdkInt);
    }

    public static String getAppUri(Context context) {
        String fullApplicationId = context.getApplicationContext().getPackageName();
        // If getString returns null, string concatenation writes "null" as the last URI segment.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "android-app://" + fullApplicationId + "/" + versionName + "/" + deviceId;
    }

    public static String getAppVersionTag(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String preview = "";
            // Test builds get a fixed suffix appended to the tag.
            if (AppContext.getInstance().isTestBuild()) {
                preview = "-newsportal.example.test";
            }
            // For example, package pkg, versionName 1.2 and versionCode 42 give "pkg/1.2(42)",
            // plus the suffix on test builds.
            return packageInfo.packageName + "/" + packageInfo.versionName + "(" + packageInfo.versionCode + ")" + preview;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, only the bare package name is returned, with no version or
            // suffix.
            return context.getPackageName();
        }
    }
}
