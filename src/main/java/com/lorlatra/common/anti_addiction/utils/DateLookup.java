/*
 * Loads the holiday asset once in the constructor and answers per-day questions. getDayType looks
 * a month-day up in that year's list, and getWeekDay turns a date string into a Monday-first
 * weekday number.
 */
package com.lorlatra.common.anti_addiction.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Day types from the public-holiday table shipped as an asset: year to its holiday dates ("M-d"). */
public class DateLookup {
    public static final String HOLIDAY_ASSET = "anti_addiction_holidays.json";
    private final Map<String, List<String>> holidays;

    public DateLookup(Context context) {
        Map<String, List<String>> table = new Gson().fromJson(ResourceUtils.readAsset(context, HOLIDAY_ASSET),
                new TypeToken<Map<String, List<String>>>() {}.getType());
        // A null or empty asset text gives an empty table, so every day then counts as 0.
        holidays = table == null ? Collections.emptyMap() : table;
    }

    /** -1 for a public holiday, 0 for any other day. */
    public int getDayType(String year, String monthDay) {
        List<String> days = holidays.get(year);
        // A year missing from the table also gives 0.
        return days != null && days.contains(monthDay) ? -1 : 0;
    }

    /** The day of the week of a "yyyy-M-d" date, "1" (Monday) to "7" (Sunday). */
    public static String getWeekDay(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-M-d", Locale.US).parse(date));
        } catch (ParseException e) {
            // An unparsable date becomes an IllegalArgumentException with the date as its message.
            throw new IllegalArgumentException(date, e);
        }
        int day = calendar.get(Calendar.DAY_OF_WEEK); // Sunday = 1 .. Saturday = 7
        // Calendar counts from Sunday = 1, so Sunday maps to 7 and every other day shifts down by
        // one: Monday 2 gives "1", and Saturday 7 gives "6".
        return String.valueOf(day == Calendar.SUNDAY ? 7 : day - 1);
    }
}
