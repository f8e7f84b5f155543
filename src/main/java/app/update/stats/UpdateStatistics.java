/*
 * Static reporters for update-flow analytics: each logs its own name and sends one
 * "dbt_app_update" event through StatisticUtils.onNewEvent, whose map always has a "type" key,
 * plus a "click_type" key for user clicks.
 */
package app.update.stats;

import com.weltaria.common.utils.LogUtil;
import com.weltaria.common.utils.StatisticUtils;

import java.util.HashMap;

public class UpdateStatistics {
    /**
     * Click events all share type "click_type" and differ only in the click_type value, so an
     * analysis has to read both keys to tell them apart.
     */
    public static void reportClickExitGame() {
        LogUtil.debug("Update-UpdateStatisticUtil", "reportClickExitGame");
        // A new map is built on every call, so no event shares a map with another.
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("type", "click_type");
        maps.put("click_type", "click_exit_game");
        StatisticUtils.onNewEvent("dbt_app_update", maps);
    }

    public static void reportClickStopDownload() {
        LogUtil.debug("Update-UpdateStatisticUtil", "reportClickStopDownload");
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("type", "click_type");
        maps.put("click_type", "click_stop_download");
        StatisticUtils.onNewEvent("dbt_app_update", maps);
    }

    /**
     * Non-click events such as this one carry only the type key.
     */
    public static void reportDialogShow() {
        LogUtil.debug("Update-UpdateStatisticUtil", "reportDialogShow");
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("type", "update_dialog_show");
        StatisticUtils.onNewEvent("dbt_app_update", maps);
    }

    /**
     * Carries only the type key, which tells the install dialog apart from the update dialog
     * reported above.
     */
    public static void reportInstallDialogShow() {
        LogUtil.debug("Update-UpdateStatisticUtil", "reportInstallDialogShow");
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("type", "install_dialog_show");
        StatisticUtils.onNewEvent("dbt_app_update", maps);
    }

    public static void reportClickInstall() {
        LogUtil.debug("Update-UpdateStatisticUtil", "reportClickInstall");
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("type", "click_type");
        maps.put("click_type", "click_install");
        StatisticUtils.onNewEvent("dbt_app_update", maps);
    }

    public static void reportClickWifiAutoDownload() {
        LogUtil.debug("Update-UpdateStatisticUtil", "reportClickWifiAutoDownload");
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("type", "click_type");
        maps.put("click_type", "click_wifi_auto_download");
        StatisticUtils.onNewEvent("dbt_app_update", maps);
    }

    public static void reportClickDownload() {
        LogUtil.debug("Update-UpdateStatisticUtil", "reportClickDownload");
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("type", "click_type");
        maps.put("click_type", "click_download");
        StatisticUtils.onNewEvent("dbt_app_update", maps);
    }

    public static void reportClickGiveUpUpdate() {
        LogUtil.debug("Update-UpdateStatisticUtil", "reportClickGiveUpUpdate");
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("type", "click_type");
        maps.put("click_type", "click_give_up_update");
        StatisticUtils.onNewEvent("dbt_app_update", maps);
    }

    /**
     * DownloadColleague picks this report when Wi-Fi is connected at the moment the download
     * completes.
     */
    public static void reportWifiDownloadSuccess() {
        LogUtil.debug("Update-UpdateStatisticUtil", "reportWifiDownloadSuccess");
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("type", "wifi_download");
        StatisticUtils.onNewEvent("dbt_app_update", maps);
    }

    /**
     * The click_type value sent here is "click_not_remind_down".
     */
    public static void reportClickNotRemindToday() {
        LogUtil.debug("Update-UpdateStatisticUtil", "reportClickNotRemindToday");
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("type", "click_type");
        maps.put("click_type", "click_not_remind_down");
        StatisticUtils.onNewEvent("dbt_app_update", maps);
    }

    /**
     * DownloadColleague picks this report when Wi-Fi is not connected at the moment the download
     * completes.
     */
    public static void reportNormalDownloadSuccess() {
        LogUtil.debug("Update-UpdateStatisticUtil", "reportNormalDownloadSuccess");
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("type", "normal_download");
        StatisticUtils.onNewEvent("dbt_app_update", maps);
    }

    /**
     * Like the other non-click events it sends only the type key, here "install_package_success".
     */
    public static void reportInstallPackageSuccess() {
        LogUtil.debug("Update-UpdateStatisticUtil", "reportInstallPackageSuccess");
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("type", "install_package_success");
        StatisticUtils.onNewEvent("dbt_app_update", maps);
    }

}
