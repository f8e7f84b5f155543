/*
 * A plain holder that Gson fills by field name, so each field name must match its JSON key. Absent
 * keys leave 0 or null, and an instance made with new has every rule null.
 */
package com.lorlatra.common.anti_addiction.bean;

import java.util.List;

/**
 * The under-age play-time rules, read with Gson. Day rules: the weekend by day of the week
 * (1 = Monday .. 7 = Sunday), public holidays, and other dates ("yyyy-M-d"); a day rule without a
 * period control of its own uses the default one.
 */
public class UnderageLimitControlBean {
    /** 1: the day and time come from the server time. */
    private int strictMode;
    private TimeControl timeControl;
    private PeriodControlBean defaultPeriodControl;

    public int getStrictMode() {
        return strictMode;
    }

    public TimeControl getTimeControl() {
        return timeControl;
    }

    public PeriodControlBean getDefaultPeriodControl() {
        return defaultPeriodControl;
    }

    public static class TimeControl {
        /**
         * Day-of-week numbers, read as Integer.
         */
        private DayRule<Integer> weekend;
        /**
         * Date strings for holiday and otherDate, in the day format the class comment gives.
         */
        private DayRule<String> holiday;
        private DayRule<String> otherDate;

        public DayRule<Integer> getWeekend() {
            return weekend;
        }

        public DayRule<String> getHoliday() {
            return holiday;
        }

        public DayRule<String> getOtherDate() {
            return otherDate;
        }
    }

    /**
     * The shared shape of every day rule: the days it covers in data and the limits that apply on
     * them.
     */
    public static class DayRule<T> {
        private List<T> data;
        private PeriodControlBean periodControl;

        public List<T> getData() {
            return data;
        }

        public PeriodControlBean getPeriodControl() {
            return periodControl;
        }
    }

    /**
     * The limits for one kind of day: its total minutes and its allowed windows.
     */
    public static class PeriodControlBean {
        /** Minutes of play allowed in the day. */
        private int playDuration;
        /** Play windows, "HH:mm_HH:mm". */
        private List<String> playArea;

        public int getPlayDuration() {
            return playDuration;
        }

        public List<String> getPlayArea() {
            return playArea;
        }
    }
}
