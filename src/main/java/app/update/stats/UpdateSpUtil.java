/*
 * Static helpers over one MMKV store that holds the update prompt's bookkeeping: the daily display
 * count and last display time, a don't-show-today timestamp, the silent-download count, the Wi-Fi
 * auto-download flag, the cached UpdateApp as JSON, and the version name seen before installing.
 * Display counts are per day, because reading the count resets it whenever the last display was
 * not today. On a later launch the old version name is compared with the running version to detect
 * that the update was installed, and clearUpdateState then wipes all of it.
 */
package app.update.stats;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.LogUtil;
import com.weltaria.common.utils.VersionHelper;
import com.tencent.mmkv.MMKV;
import com.tallara.appupdate.data.UpdateApp;
import com.tallara.appupdate.data.UpdateAppBean;

public class UpdateSpUtil {

    public static void setSilentDownloadCount(int silentDownloadCount) {
        getConfigMmkv().encode("alert_silent_download_count", silentDownloadCount);
    }

    public static void saveAppOldVersion(){
        String oldVersion = VersionHelper.getInstance()
                .getVersionName(UserAppHelper.curApp());
        LogUtil.log("Update-UpdateSpUtil" , "saveAppOldVersion>" +oldVersion);
        // MMKV implements SharedPreferences, so this editor writes into the same store that
        // checkNewVersionInstalled reads with getString.
        SharedPreferences.Editor editor = getConfigMmkv().edit();
        editor.putString("old_version_name", oldVersion);
        editor.apply();
    }

    /**
     * 获取静默下载app的次数
     */
    public static int getSilentDownloadCount() {
        return getConfigMmkv().decodeInt("alert_silent_download_count", 0);
    }

    private static MMKV getConfigMmkv(){
        return MMKV.mmkvWithID("com_update_app_config", 0);
    }

    /**
     * 记录弹窗展示次数及展示时间
     */
    public static void recordAlertShown(int showCountLimit) {
        // A negative limit records nothing.
        if (showCountLimit >= 0) {
            // The count is read before the time is saved. Otherwise a count left from an earlier
            // day would be taken as today's and carried forward instead of restarting at 1.
            int nowCount = UpdateSpUtil.getDisplayCountToday();
            UpdateSpUtil.saveDisplayCount(nowCount + 1);
            UpdateSpUtil.saveLastDisplayTime();
        }
    }

    /**
     * 今天是否 不需要弹窗
     */
    public static boolean isTodayNotNeedShow() {
        LogUtil.log("Update-UpdateSpUtil","todayIsNotNeedShow");
        long saveTime = getConfigMmkv().decodeLong("today_is_not_need_show", 0L);
        // 0 is the default when nothing was saved, meaning the user never chose to skip today.
        if (saveTime == 0) {
            return false;
        }
        return DateUtils.isToday(saveTime);
    }

    public static void saveUpdateApp(UpdateApp app){
        if (app != null) {
            Gson gson = new Gson();
            String json = gson.toJson(app);
            getConfigMmkv().encode("update_app_bean", json);
        }
    }

    /**
     * 今天的弹窗次数是否达到最大次数
     *
     * @param maxDisplayCount 每天最大弹窗次数
     */
    public static boolean isAlertLimitReachedToday(int maxDisplayCount){
        int displayCount = UpdateSpUtil.getDisplayCountToday();
        // A limit of 0 or less means there is no limit; with a limit of 3, this returns true once
        // three displays have been recorded today.
        return maxDisplayCount > 0 && maxDisplayCount <= displayCount;
    }

    public static void setWifiDownloadState(boolean wifiDownloadState) {
        getConfigMmkv().encode("alert_wifi_download_state", wifiDownloadState);
    }

    /**
     * 是否wifi环境自动下载
     */
    public static boolean getWifiDownloadState() {
        return getConfigMmkv().decodeBool("alert_wifi_download_state", false);
    }

    @Nullable
    public static UpdateApp getUpdateApp() {
        String updateAppJson = getConfigMmkv().decodeString("update_app_bean", null);
        // clearUpdateState stores an empty string, which is treated here the same as nothing
        // saved.
        if (TextUtils.isEmpty(updateAppJson)) {
            return null;
        }
        // The JSON is parsed into an UpdateAppBean, which is returned as an UpdateApp.
        return new Gson().fromJson(updateAppJson, new TypeToken<UpdateAppBean>(){}.getType());
    }

    /**
     *  检查是否安装新版成功
     */
    public static void checkNewVersionInstalled() {
        final String oldVersionName = getConfigMmkv().getString("old_version_name", "");
        final String newVersionName = VersionHelper.getInstance()
                .getVersionName(UserAppHelper.curApp());
        LogUtil.log("Update-UpdateSpUtil" , "checkIsNewVersionInstallSuccess>" +oldVersionName
                + "<.newVersionName.>" +newVersionName);
        // An empty old name means nothing was recorded or it was already cleared, so nothing is
        // reported. Clearing it right after a report keeps the report from repeating on later
        // launches.
        final boolean newVersionInstalled = !TextUtils.isEmpty(oldVersionName)
                && !oldVersionName.equals(newVersionName);
        if(newVersionInstalled){
            LogUtil.log("Update-UpdateSpUtil" , "新版本安装成功.newVersionName>" +newVersionName);
            UpdateStatistics.reportInstallPackageSuccess();
            clearUpdateState();
        }
    }

    public static int getDisplayCountToday() {
        if (DateUtils.isToday(getLastDisplayTime())) {
            return getConfigMmkv().decodeInt("alert_display_count", 0);
        }
        // The stored count is zeroed when the last display was on another day; a last time of 0 is
        // never today, so it starts at 0.
        saveDisplayCount(0);
        return 0;
    }

    public static void clearAlertState() {
        getConfigMmkv().encode("alert_display_count", 0);
        getConfigMmkv().encode("alert_last_display_time", 0L);
        getConfigMmkv().encode("today_is_not_need_show", 0L);
        getConfigMmkv().encode("alert_silent_download_count", 0);
        getConfigMmkv().encode("alert_wifi_download_state", false);
    }

    private static void saveLastDisplayTime() {
        LogUtil.debug("Update-UpdateSpUtil","保存当前弹出时间");
        getConfigMmkv().encode("alert_last_display_time", System.currentTimeMillis());
    }

    public static long getLastDisplayTime() {
        return getConfigMmkv().decodeLong("alert_last_display_time", 0L);
    }

    public static void saveDisplayCount(int count) {
        LogUtil.debug("Update-UpdateSpUtil","保存弹窗展示次数："+count);
        getConfigMmkv().encode("alert_display_count", count);
    }


    public static void clearUpdateState() {
        // Unlike clearAlertState, this also drops the cached UpdateApp and the old version name.
        getConfigMmkv().encode("update_app_bean", "");
        getConfigMmkv().encode("alert_display_count", 0);
        getConfigMmkv().encode("alert_last_display_time", 0L);
        getConfigMmkv().encode("today_is_not_need_show", 0L);
        getConfigMmkv().encode("alert_silent_download_count", 0);
        getConfigMmkv().encode("alert_wifi_download_state", false);
        getConfigMmkv().encode("old_version_name", "");
    }

    //（分钟）
    public static boolean isWithinMinutes(int minutes) {
        boolean withinMinutes = false;
        // A limit of 0 or less, or no recorded display, always gives false.
        if (minutes > 0) {
            //判断上一次彈窗时间与当前时间time的差值是否少于minutes
            long currentTimeMills = System.currentTimeMillis();
            long lastDisplayTime = getLastDisplayTime();
            if (lastDisplayTime != 0) {
                // Elapsed whole minutes are compared, rounded down: 90 seconds ago with minutes of
                // 2 gives 1, so true, while 120 seconds gives 2, so false.
                long seconds = (currentTimeMills - lastDisplayTime) / 1000;
                if (seconds/60 < minutes) {
                    withinMinutes = true;
                }
            }
        }
        return withinMinutes;
    }

    public static void saveTodayNotNeedShow() {
        LogUtil.log("Update-UpdateSpUtil", "saveTodayIsNotNeedShow");
        getConfigMmkv().encode("today_is_not_need_show", System.currentTimeMillis());
    }
}
