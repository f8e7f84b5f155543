/*
 * Decides from an update strategy whether to show the update dialog, start a download or do
 * nothing, and reports the dialog decision as a boolean through ResultCallback. processUpdate is
 * the full path: it stores a strategy whose ID has changed, then checks the installed version, an
 * already downloaded APK, Wi-Fi auto-download, silent download and the display limits in that
 * order, stopping at the first case that applies. checkUpdate runs a shorter sequence and saves
 * nothing. Downloads are started through the requester, and the stored limits, the Wi-Fi download
 * switch and the silent-download count live in UpdateSpUtil.
 */
package app.update.colleague;

import android.content.Context;
import android.text.TextUtils;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.LogUtil;
import com.weltaria.common.utils.VersionHelper;
import com.tallara.appupdate.data.UpdateApp;
import com.tallara.appupdate.data.UpdateAppBean;

import app.update.callback.ResultCallback;
import app.update.core.UpdateApi;
import app.update.stats.UpdateSpUtil;
import app.update.stats.UpdateUtils;

public class UpdateCheckColleague extends BaseColleague {
    public UpdateCheckColleague(UpdateApi requester) {
        super(requester);
    }

    /** 检查是否显示更新弹窗 */
    private void checkShowDialog(UpdateApp app, ResultCallback callback) {
        // The "not again today" choice is honoured only for updates that are not forced.
        if (!app.isForceUpdate()
                && UpdateSpUtil.isTodayNotNeedShow()) {
            LogUtil.info("Update-AnalysisColleague", "今天不再展示");
            notifyResult(callback, false);
            return;
        }
        // For updates that are not forced, the dialog is also held back once the daily show count
        // is reached or while the last showing is within the frequency window; forced updates
        // always get true.
        if (!app.isForceUpdate()
                && (UpdateSpUtil.isAlertLimitReachedToday(app.getShowCountLimit())
                || UpdateSpUtil.isWithinMinutes(app.getShowFrequencyLimit()))) {
            LogUtil.warn("Update-AnalysisColleague", "非强制更新时生效，次数限制 或者 频率限制");
            notifyResult(callback, false);
            return;
        }
        notifyResult(callback, true);
    }

    private void notifyResult(ResultCallback callback, boolean result) {
        // A null callback is allowed; the decision is then simply dropped.
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * 静默下载
     */
    private void silentDownload(UpdateApp app) {
        LogUtil.info("Update-AnalysisColleague", "检查静默下载!");
        boolean download = true;
        // Only a Wi-Fi-only strategy while off Wi-Fi can be deferred; every other case downloads
        // at once.
        if (app.isOnlyWifi() && !UpdateUtils.isWifiConnected()) {
            UpdateAppBean appBean = (UpdateAppBean) app;
            // Without control data, download stays true and the download starts even off Wi-Fi.
            if (appBean != null && appBean.getControl() != null) {
                int silent_download = appBean.getControl().isSilent_download();
                int currentCount = UpdateSpUtil.getSilentDownloadCount();
                LogUtil.info("Update-AnalysisColleague", "静默非WiFi条件次数：currentCount..>" + currentCount
                        + "<..silent_download.>" + silent_download);
                // Example: with silent_download 2, the first two off-Wi-Fi checks raise the count
                // to 1 and then 2 and skip; the third finds 2 not below 2 and downloads over
                // mobile data.
                if (currentCount < silent_download) {
                    UpdateSpUtil.setSilentDownloadCount(++currentCount);
                    download = false;
                } else {
                    download = true;
                }
            }
        }
        if (download) {
            LogUtil.info("Update-AnalysisColleague", "进行静默下载!");
            requester.startDownload(app);
        }
    }

    private boolean isVersionInstalled(Context context, String newVersion) {
        // Exact string comparison of the installed version name with the strategy's version, so
        // "1.2" and "1.2.0" count as different.
        return VersionHelper.getInstance().getVersionName(context).equals(newVersion);
    }

    public void checkUpdate(UpdateApp app, ResultCallback callback) {
        // A missing strategy means no dialog.
        if (app == null) {
            LogUtil.info("Update-AnalysisColleague", "本地无升级策略");
            notifyResult(callback, false); // 本地没有的升级策略，不要展示
            return;
        }
        if (isVersionInstalled(UserApp.curApp(), app.getNewVersion())) { // 本地已经升级完成的
            LogUtil.info("Update-AnalysisColleague", "已经升级完成，不需要下载!");
            notifyResult(callback, false);
            return;
        }
        // 文件本地已经下载完了，需要检测今日不再展示
        if (UpdateUtils.isApkMd5Valid(app)) { // 本地已经下载完
            LogUtil.info("Update-AnalysisColleague", "安装包已经下载完成，不需要下载!");
            if (UpdateSpUtil.isTodayNotNeedShow()) {
                LogUtil.info("Update-AnalysisColleague", "今天不再展示");
                notifyResult(callback, false);
            } else {
                notifyResult(callback, true);
            }
            return;
        }
        // 是否在wifi下静默下载
        // 如果是wifi下自动下载，并且当前是wifi,那么可以直接自动下载
        if (UpdateSpUtil.getWifiDownloadState() && UpdateUtils.isWifiConnected()) {
            LogUtil.info("Update-AnalysisColleague", "wifi下自动下载，不需要展示弹窗!");
            notifyResult(callback, false);
            requester.startDownload(app);
            return;
        }
        boolean isShowDialog = false;
        // Here the dialog depends only on isConstraint() being 0; no show limits are checked.
        if (app.isConstraint() == 0) {
            isShowDialog = true;
        }

        notifyResult(callback, isShowDialog);
    }

    public void processUpdate(UpdateApp app, ResultCallback callback) {
        // Strategies without an update stop here, before anything is stored.
        if (!app.isUpdate()) { // 只执行Update === true的策略
            LogUtil.info("Update-AnalysisColleague", "当前没有升级任务 不执行后续操作");
            notifyResult(callback, false);
            return;
        }
        UpdateApp oldApp = UpdateSpUtil.getUpdateApp();
        // TextUtils.equals treats two null IDs as equal; a strategy with the same ID is not saved
        // again, so the stored copy stays the one received first.
        if (oldApp == null || !TextUtils.equals(app.getStrategyID(), oldApp.getStrategyID())) {
            // oldApp为空，或者本地策略ID和新的策略ID不一样都需要重置
            LogUtil.info("Update-AnalysisColleague", "策略有变 重置本地数据");
            UpdateSpUtil.saveUpdateApp(app);
            UpdateSpUtil.saveAppOldVersion();
            //如果是强制更新的应用，此处默认关闭wifi下载开关
            if (app.isForceUpdate()) {
                // A new forced strategy turns the Wi-Fi download switch off; one that is not
                // forced clears the show-limit state instead.
                UpdateSpUtil.setWifiDownloadState(false);
            } else {//如果是非强制更新，重置展示状态
                UpdateSpUtil.clearAlertState();
            }
        }
        //1.检查当前包是否已经升级成功
        if (isVersionInstalled(UserApp.curApp(), app.getNewVersion())) { // 本地已经升级完成的
            LogUtil.info("Update-AnalysisColleague", "已经升级完成，不需要下载!");
            notifyResult(callback, false);
            return;
        }
        // 2.验证是否已下载完
        // 文件本地已经下载完了，需要检测今日不再展示
        if (UpdateUtils.isApkMd5Valid(app)) { // 本地已经下载完
            LogUtil.info("Update-AnalysisColleague", "安装包已经下载完成，不需要下载!");
            if (UpdateSpUtil.isTodayNotNeedShow()) {
                LogUtil.info("Update-AnalysisColleague", "今天不再展示");
                notifyResult(callback, false);
            } else {
                notifyResult(callback, true);
            }
            return;
        }
        // 3.是否在Wifi自动下载
        //如果是wifi下自动下载，并且当前是wifi,那么可以直接自动下载
        if (UpdateSpUtil.getWifiDownloadState() && UpdateUtils.isWifiConnected()) {
            LogUtil.info("Update-AnalysisColleague", "wifi下自动下载，不需要展示弹窗!");
            notifyResult(callback, false);
            requester.startDownload(app);
            return;
        }
        // 4.判断是否静默下载：非强更、开启静默下载且UpdateStore不为1
        if (!app.isForceUpdate()
                && app.getIsSilentDownload() > 0
                && 1 != app.getUpdateStore()
        ) {
            silentDownload(app);
            notifyResult(callback, false);
            return;
        }
        // 5.展示弹窗
        checkShowDialog(app, callback);
    }
}
