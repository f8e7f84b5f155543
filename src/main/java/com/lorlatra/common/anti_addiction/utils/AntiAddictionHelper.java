/*
 * Decides, for a single day, whether a minor may play now and for how long. The constructor turns
 * the control config and a date lookup into a schedule of daily time slots plus a duration in
 * minutes, and the query methods only read that schedule. The clock is the device clock unless
 * strict mode is 1; then serverTime, in milliseconds, is used, and syncServerTime moves it forward
 * by the gap between successive server readings. The schedule is built once, so moving serverTime
 * past midnight does not change the rule. A null schedule grants no play time and no slot.
 */
package com.lorlatra.common.anti_addiction.utils;

import com.lorlatra.common.anti_addiction.bean.UnderageLimitControlBean;
import com.weltaria.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AntiAddictionHelper {

    private UnderageLimitControlBean config;
    private DateLookup dateLookup;
    private PlaySchedule schedule; // 当前使用的规则
    /**
     * Only read when strict mode is 1; it is advanced by syncServerTime.
     */
    public long serverTime;  //毫秒级别时间戳

    /**
     * Milliseconds between the last two server readings; zero after the first one.
     */
    long timeDiff;
    /**
     * Null until the first syncServerTime call, then the latest reading converted to milliseconds.
     */
    Long lastServerTime;

    public AntiAddictionHelper(UnderageLimitControlBean config, DateLookup dateLookup,long serverTime) {
        this.config = config;
        this.dateLookup = dateLookup;
        this.serverTime = serverTime;
        // serverTime must already be assigned here, because initSchedule reads it in strict mode.
        initSchedule();
    }

    private void initSchedule() {
        try {
            UnderageLimitControlBean.PeriodControlBean periodControl = null;
            Calendar now = Calendar.getInstance();
            if (config.getStrictMode() == 1) {
                now.setTimeInMillis(serverTime);
            }

            int currentYear = now.get(Calendar.YEAR);
            int month = now.get(Calendar.MONTH) + 1; // 月份从0开始
            int day = now.get(Calendar.DAY_OF_MONTH);
            // Month and day are not zero-padded, so otherDate entries must use this same form for
            // contains to match.
            String monthDay = month + "-" + day;
            String today = currentYear + "-" +monthDay;
            int dayType = dateLookup.getDayType(currentYear + "", monthDay);
            boolean isHoliday = dayType == -1; // -1 表示节假日
            String weekDay = DateLookup.getWeekDay(today);
            Integer todayFromMonday = Integer.parseInt(weekDay);
            boolean isWeekend = config.getTimeControl().getWeekend().getData().contains(todayFromMonday);

            // Priority is special dates, then holidays, then weekend days; each falls back to the
            // default period control when its own is missing.
            if (config.getTimeControl().getOtherDate().getData().contains(today)) {
                periodControl = config.getTimeControl().getOtherDate().getPeriodControl();
                if (periodControl == null) {
                    periodControl = config.getDefaultPeriodControl();
                }
            } else if (isHoliday) {
                periodControl = config.getTimeControl().getHoliday().getPeriodControl();
                if (periodControl == null) {
                    periodControl = config.getDefaultPeriodControl();
                }
            } else if (isWeekend) {
                periodControl = config.getTimeControl().getWeekend().getPeriodControl();
                if (periodControl == null) {
                    periodControl = config.getDefaultPeriodControl();
                }
            } else { // 不放假
                // A working day leaves no rule, so getPlayDurationSeconds returns 0 and
                // isInPlayArea returns false.
                schedule = null;
                return;
            }

            // This local shadows the field, which is only assigned after every slot has parsed.
            PlaySchedule schedule = new PlaySchedule();
            schedule.playDuration =  periodControl.getPlayDuration();
            List<String> playArea = periodControl.getPlayArea();
            List<PlaySchedule.PlaySlot> slots = new ArrayList<>();
            for (String s : playArea) {
                // Each entry has the form start_end in hours and minutes, e.g. "20:00_21:00" gives
                // start 20:00 and end 21:00; a missing part throws and is caught below.
                String[] times = s.split("_");
                String start = times[0];
                String end = times[1];

                PlaySchedule.PlaySlot.TimeOfDay startTime = new PlaySchedule.PlaySlot.TimeOfDay();
                PlaySchedule.PlaySlot.TimeOfDay endTime = new PlaySchedule.PlaySlot.TimeOfDay();
                String[] startParts = start.split(":");
                String[] endParts = end.split(":");

                startTime.hour = Integer.parseInt(startParts[0]);
                startTime.minute = Integer.parseInt(startParts[1]);
                endTime.hour = Integer.parseInt(endParts[0]);
                endTime.minute = Integer.parseInt(endParts[1]);
                PlaySchedule.PlaySlot slot = new PlaySchedule.PlaySlot();
                slot.setStart(startTime);
                slot.setEnd(endTime);
                slots.add(slot);
            }
            schedule.setSlots(slots);
            this.schedule = schedule;
        } catch (Exception e) {
            // Any failure, such as a missing config section or a malformed slot, leaves no
            // schedule and so no play time.
            schedule = null;
        }
    }

    /**
     * 已玩时长（秒）是否仍低于当天允许的时长
     */
    public boolean isUnderLimit(int todayPlayTime) {
        // With a 60-minute rule the limit is 3600 seconds: 3599 is under it, 3600 is not.
        return todayPlayTime < getPlayDurationSeconds();
    }

    public boolean hasServerTime() {
        // True only in strict mode and after a positive server time was supplied.
        if (config.getStrictMode() == 1 && serverTime > 0) {
            return true;
        }
        return false;
    }
    public boolean isPlayAllowedNow() {
        Calendar now = Calendar.getInstance();
        // The same clock choice as initSchedule, so both agree on which day and time it is.
        if (config.getStrictMode() == 1) {
            now.setTimeInMillis(serverTime);
        }
        return isInPlayArea(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    //通过两次服务器时间的差值推进 serverTime
    public void syncServerTime(long newServerTime) {
        if (lastServerTime == null){
            lastServerTime = newServerTime * 1000L;
            // The first reading only sets the baseline; serverTime is left unchanged.
            this.timeDiff = 0; //第一次
        }else{
            long newLastServerTime = newServerTime * 1000L;
            // Readings arrive in seconds: going from 100 to 160 gives a diff of 60000 ms, which is
            // added to serverTime.
            timeDiff = newLastServerTime - lastServerTime;
            this.lastServerTime = newLastServerTime;
        }
        LogUtil.log("DBT-AntiAddictionHelper", "严格模式累计时间= diff " + timeDiff + "ms ，"+"serverTime = "+ serverTime);
        this.serverTime += timeDiff;
        LogUtil.log("DBT-AntiAddictionHelper", "严格模式累计后时间 = " + serverTime);
    }


    /**
     * 获取当天规则允许的游戏时长（秒）
     */
    public int getPlayDurationSeconds() {
        if (schedule == null) return 0;
        // playDuration is in minutes.
        return schedule.playDuration * 60;
    }

    /**
     * 判断给定时刻是否在允许游戏区间
     */
    public boolean isInPlayArea(int hour, int minute) {
        if (schedule == null) return false;
        for (PlaySchedule.PlaySlot slot : schedule.getSlots()) {
            int startMinutes = slot.start.hour * 60 + slot.start.minute;
            int endMinutes = slot.end.hour * 60 + slot.end.minute;
            int currentMinutes = hour * 60 + minute;
            // The end is exclusive: for 20:00_21:00 the range is 1200 to 1260, so 20:59 matches
            // and 21:00 does not; a slot whose end is not after its start matches no time.
            if (currentMinutes >= startMinutes && currentMinutes < endMinutes) {
                return true;
            }
        }
        return false;
    }

    /**
     * 内部封装规则
     */
    static class PlaySchedule {
        private List<PlaySlot> slots;
        private int playDuration;

        public void setSlots(List<PlaySlot> list) {
            this.slots = list;
        }

        public List<PlaySlot> getSlots() {
            return slots;
        }

        static class PlaySlot {
            private TimeOfDay start;
            private TimeOfDay end;

            public void setEnd(TimeOfDay timeOfDay) {
                this.end = timeOfDay;
            }

            public void setStart(TimeOfDay timeOfDay) {
                this.start = timeOfDay;
            }

            static class TimeOfDay {
                private int hour;
                private int minute;
            }
        }


    }
}
