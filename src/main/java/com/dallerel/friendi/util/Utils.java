/*
 * Static helpers for reading a stream into a string, returning balances, formatting durations and
 * dates, parsing history timestamps, opening URLs, reading the app version, and picking a tracking
 * prefix from the login state. The date helpers share static SimpleDateFormat instances, which
 * keep internal state, so they are meant for one thread at a time. History parsing expects
 * yyyy-MM-dd HH:mm:ss and returns null on blank or unparseable input.
 */
package com.dallerel.friendi.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.dallerel.friendi.network.response.dashboard.Balance;
import com.dallerel.friendi.network.response.dashboard.BalanceData;
import com.dallerel.friendi.network.response.history.HistoryResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.semver.Version;

public class Utils {
    /**
     * The time and history formats follow the device locale, while the year and day-month formats
     * are fixed to Locale.US, so month names are always English.
     */
    private static final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static final SimpleDateFormat historyDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private static final SimpleDateFormat historyDayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private static final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.US);
    private static final SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd MMM", Locale.US);

    public static String slurp(final InputStream is) {
        // Reads up to 1024 chars per pass until read returns -1. An IOException partway through
        // returns the text read so far instead of throwing.
        final int bufferSize = 1024;
        final char[] buffer = new char[bufferSize];
        final StringBuilder out = new StringBuilder();
        Reader in = null;
        try {
            in = new InputStreamReader(is, "UTF-8");
            for (; ; ) {
                int rsz = in.read(buffer, 0, buffer.length);
                if (rsz < 0)
                    break;
                out.append(buffer, 0, rsz);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return out.toString();
    }

    public static String getFormattedBalance(Balance balance) {
        return getFormattedBalance(balance.getData());
    }

    /**
     * Returns the remaining-balance string unchanged; no formatting is applied here.
     */
    public static String getFormattedBalance(BalanceData balanceData)
    {
        return balanceData.getRemainingBalance();
    }

    /**
     * used to format dir duration long to string(HH:mm:ss)
     *
     * @param millis
     * @return String
     */
    public static String formatDuration(long millis) {

        // Integer division drops the leftover milliseconds: 3725000 ms is 3725 s, which gives
        // 01:02:05. Hours are not capped, so 360000 s prints as 100:00:00.
        long sec = millis / 1000;

        return String.format(Locale.US, "%02d:%02d:%02d", sec / 3600, (sec % 3600) / 60, (sec % 60));
    }

    public static String formatTime(Date time) {
        return timeFormatter.format(time);
    }

    /**
     * @param dateStr should be formatted as String "yyyy-MM-dd HH:mm:ss"
     * @return the Date
     */
    public static Date parseHistoryDate(String dateStr) {
        if (dateStr == null || dateStr.trim().isEmpty())
            return null;
        // Trimming first keeps leading or trailing spaces from failing the pattern.
        dateStr = dateStr.trim();
        try {
            return historyDateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getHistoryDay(HistoryResponse.UserAccountHistory userAccountHistory) {
        if (userAccountHistory == null || TextUtils.isEmpty(userAccountHistory.getEventDateTimeField()) || TextUtils.isEmpty(userAccountHistory.getEventDateTimeField().trim()))
            return null;

        try {
            // Parses with the full timestamp pattern and reformats to the day only, so entries
            // from the same day give equal strings; any failure returns null.
            return historyDayFormat.format(historyDateFormat.parse(userAccountHistory.getEventDateTimeField()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getYear(Date date) {
        if (date == null) {
            return null;
        }
        return yearFormat.format(date);

    }

    public static String getDayMonth(Date date) {
        if (date == null)
            return null;
        return dayMonthFormat.format(date);

    }

    /**
     * opens the link in external web browser.
     *
     * @param url opens an intent and navigate to specific web url.
     */
    public static void openExternalWebBrowser(Context context, String url) {

        // The url must be a URI. startActivity throws if no app can view it.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(i);
    }

    public static int getAppVersionCode(Context context) {

        try {
            // NameNotFoundException for the app's own package is rethrown as an unchecked
            // exception, here and in getAppVersionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String getAppVersionNameSemantic(Context context) {
        String versionName = getAppVersionName(context);
        if (versionName != null) {
            // Keeps only the release part of the semantic version, so 1.2.3-beta becomes 1.2.3.
            return Version.parse(versionName).toReleaseVersion().toString();
        }
        return null;
    }

    public static String trackingNonFriendiExt () {
        // Gives the NF_ prefix only while no login response is available, and an empty prefix once
        // logged in.
        return !UserManager.get().isUserLoggedIn() ? "NF_" : "";
    }

}
