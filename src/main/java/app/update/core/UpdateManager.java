/*
 * Coordinates the update feature by building one network, config, install, check, download and
 * dialog helper, passing each this manager, and routing calls among them. checkUpdate must finish
 * before runUpdateFlow, because it stores the UpdateApp that the dialog and download steps later
 * read. Download and install events that arrive through the UpdateApi methods become dialog state
 * changes, and network work goes to the network helper.
 */
package app.update.core;

import androidx.annotation.NonNull;

import com.tallara.appupdate.data.UpdateApp;

import java.io.File;
import java.util.Map;

import app.update.callback.ConfirmCallback;
import app.update.callback.DownloadCallback;
import app.update.callback.ResponseCallback;
import app.update.callback.ResultCallback;
import app.update.callback.UpdateCallback;
import app.update.colleague.ConfigColleague;
import app.update.colleague.DownloadColleague;
import app.update.colleague.InstallColleague;
import app.update.colleague.NetworkColleague;
import app.update.colleague.UpdateCheckColleague;
import app.update.colleague.UpdateDialogColleague;
import app.update.dialog.BaseUpdateDialog.UpdateDialogListener;
import app.update.stats.UpdateSpUtil;
import app.update.stats.UpdateUtils;

/**
 * 更新模块管理
 */
public class UpdateManager implements UpdateApi {
    private NetworkColleague requestSender;
    private ConfigColleague configColleague;
    private InstallColleague installHelper;
    private UpdateCheckColleague checkColleague;
    private DownloadColleague downloadColleague;
    private UpdateDialogColleague dialogColleague;
    /**
     * Set only inside checkUpdate's callbacks, to either the fetched result or the cached one from
     * UpdateSpUtil. It stays null until then, and runUpdateFlow passes it on as it is.
     */
    private UpdateApp updateApp;

    /**
     * Every helper receives this manager while it is still being built, so a helper created early
     * holds a reference whose later fields are still null at that moment.
     */
    public UpdateManager() {
        requestSender = new NetworkColleague(this);
        configColleague = new ConfigColleague(this);
        installHelper = new InstallColleague(this);
        checkColleague = new UpdateCheckColleague(this);
        downloadColleague = new DownloadColleague(this);
        dialogColleague = new UpdateDialogColleague(this);
    }

    /**
     * 检查更新
     *
     * @param callback 检查结果回调
     */
    public void checkUpdate(final ResultCallback callback) {
        // A remote fetch comes first. On failure the last cached UpdateApp is used instead, so a
        // check can still report a result offline, and the flag true routes it to the local check.
        configColleague.fetchUpdateStrategy(new UpdateCallback() {
            @Override
            public void onUpdateAvailable(UpdateApp updateInfo) {
                updateApp = updateInfo;
                dispatchCheckResult(false, callback);
            }

            @Override
            public void onFailure(String errorMsg) {
                updateApp = UpdateSpUtil.getUpdateApp();
                dispatchCheckResult(true, callback);
            }
        });
    }

    /**
     * Reads the updateApp field, so it must be set first. Local results go through
     * checkUpdate, and fresh results through processUpdate, which saves them.
     */
    public void dispatchCheckResult(boolean isLocalResult, ResultCallback callback) {
        if (isLocalResult) {
            checkColleague.checkUpdate(updateApp, callback);
        } else {
            checkColleague.processUpdate(updateApp, callback);
        }
    }

    @Override
    public void downloadFile(String url, String dirPath, String fileName, DownloadCallback callback) {
        requestSender.downloadFile(url, dirPath, fileName, callback);
    }

    @Override
    public boolean hasPendingInstall() {
        // Reports only whether the update dialog is showing right now. No file or install state is
        // consulted.
        return dialogColleague.isDialogShowing();
    }

    @Override
    public void startDownload(UpdateApp app) {
        downloadColleague.download(app);
    }

    @Override
    public void installApk(File file) {
        // The install starts before the dialog switches to its finished state, and both get the
        // same file.
        installHelper.install(file);
        dialogColleague.showDownloadFinished(file);
    }

    @Override
    public void onError(String message) {
        dialogColleague.showDownloadFailed(message);
    }

    @Override
    public void onProgress(float progress, long totalSize) {
        dialogColleague.updateProgress(progress, totalSize);
    }

    /**
     * 发送请求
     *
     * @param url      请求地址
     * @param params   请求参数
     * @param callback 请求回调
     */
    @Override
    public void postRequest(@NonNull String url, @NonNull Map<String, String> params, @NonNull final ResponseCallback callback) {
        // Forwards to the network helper's sendGetRequest with the same url, params and callback.
        requestSender.sendGetRequest(url, params, callback);
    }

    @Override
    public void onDownloadStart() {
        // 当前显示的弹窗切换到下载中
        dialogColleague.showDownloading();
    }

    public void runUpdateFlow(ConfirmCallback callback) {
        // Passes the stored updateApp, which is null unless checkUpdate has completed.
        dialogColleague.showDialog(updateApp, new UpdateDialogListener() {
            @Override public void onDismissed() {
                // The confirm callback is optional, and a null one just makes the dismissal
                // silent.
                if (callback != null) {
                    callback.onConfirm();
                }
            }
            @Override public void onDownloadCancelled() {
                requestSender.cancelDownload();
            }
            @Override public void onDownloadStarted() {
                // Downloads the manager's stored updateApp, not an object supplied by the dialog.
                downloadColleague.download(updateApp);
            }
            @Override public void onInstallStart(UpdateApp updateApp) {
                // Here the parameter shadows the field, so the APK path comes from the UpdateApp
                // that the dialog passes in.
                installHelper.install(UpdateUtils.getApkFile(updateApp));
            }
        });
    }
}
