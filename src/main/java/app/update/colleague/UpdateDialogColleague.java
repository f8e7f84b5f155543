/*
 * Chooses and shows the update dialog for an UpdateApp, and forwards download progress, failure
 * and completion to the dialog that is showing. showDialog resolves a host activity, then picks
 * the install dialog when the APK check passes, or otherwise an alert dialog chosen by store and
 * alert type. The last created dialog is kept in a field, and the progress methods act only while
 * it is visible. When no usable activity exists, the listener's onDismissed is called so the
 * caller's flow continues.
 */
package app.update.colleague;

import android.app.Activity;
import android.os.Bundle;

import app.update.core.UpdateApi;
import app.update.dialog.BannerDialog;
import app.update.dialog.BaseUpdateDialog;
import app.update.dialog.UpdateNormalDialog;
import app.update.stats.UpdateSpUtil;
import app.update.stats.UpdateStatistics;
import app.update.stats.UpdateUtils;

import com.weltaria.common.act.v2.ActivityTracker;
import com.weltaria.common.act.v2.holder.ActivityHolder;
import com.weltaria.common.utils.LogUtil;
import com.tallara.appupdate.data.UpdateApp;
import com.tallara.appupdate.data.UpdateBundleKeys;

import java.io.File;

public class UpdateDialogColleague extends BaseColleague {

    /**
     * Most recently created dialog; a BannerDialog is also stored here, so it is an
     * UpdateNormalDialog subtype.
     */
    private UpdateNormalDialog dialog;

    /**
     * Host activity, reused across calls until it is null or finishing.
     */
    private Activity activity;

    public UpdateDialogColleague(UpdateApi requester) {
        super(requester);
    }

    /**
     * Also reached with a null updateApp, which the early return handles. The bundle marks dialog
     * type 1, and showing the install dialog is reported to statistics.
     */
    private void showInstallDialog(UpdateApp updateApp, BaseUpdateDialog.UpdateDialogListener listener) {
        if (activity == null || activity.isFinishing() || updateApp == null) {
            LogUtil.debug("Update-UpdateDialogColleague", "context 为空或当前界面正在结束");
            notifyShowResult(listener);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable(UpdateBundleKeys.KEY_UPDATE_APP, updateApp);
        bundle.putInt(UpdateBundleKeys.KEY_DIALOG_TYPE, 1);
        dialog = new UpdateNormalDialog(activity, updateApp);
        dialog.setUpdateDismissListener(listener);
        LogUtil.debug("Update-UpdateDialogColleague", "安装弹窗展示~");
        dialog.withBundle(bundle);
        dialog.show();
        UpdateStatistics.reportInstallDialogShow();
    }

    private void showDialogByType(UpdateApp updateApp, BaseUpdateDialog.UpdateDialogListener listener) {
        if (activity == null || activity.isFinishing()) {
            LogUtil.debug("Update-UpdateDialogColleague", "context 为空或当前界面正在结束");
            notifyShowResult(listener);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(UpdateBundleKeys.KEY_UPDATE_APP, updateApp);
        bundle.putInt(UpdateBundleKeys.KEY_DIALOG_TYPE, 0);
        // Store updates and alert type 1 both use UpdateNormalDialog; any other alert type uses
        // BannerDialog.
        if (1 == updateApp.getUpdateStore()) {
            LogUtil.info("Update-UpdateDialogColleague", "UPDATE_FROM_STORE");
            dialog = new UpdateNormalDialog(activity, updateApp);
        } else if (updateApp.getAlertType() == 1) {
            LogUtil.info("Update-UpdateDialogColleague", "ALERT_TYPE_NO_PIC");
            dialog = new UpdateNormalDialog(activity, updateApp);
        } else {
            LogUtil.info("Update-UpdateDialogColleague", "ALERT_TYPE_WITH_PIC");
            dialog = new BannerDialog(activity, updateApp);
        }
        dialog.setUpdateDismissListener(listener);
        dialog.withBundle(bundle);
        dialog.show();
        UpdateStatistics.reportDialogShow();
        // Only optional updates count toward the show limit recorded by UpdateSpUtil; forced
        // updates are shown without being recorded.
        if (!updateApp.isForceUpdate()) {
            UpdateSpUtil.recordAlertShown(updateApp.getShowCountLimit());
        }
    }

    /**
     * Reports a dismissal when nothing could be shown, so a listener waiting for the dialog to
     * close can move on.
     */
    private void notifyShowResult(BaseUpdateDialog.UpdateDialogListener listener) {
        if (listener != null) {
            listener.onDismissed();
        }
    }

    /**
     * Progress is dropped when no dialog is visible.
     */
    public void updateProgress(float percent, long fileSize) {
        if (dialog != null && dialog.isShowing()) {
            dialog.onDownloadProgress(percent, fileSize);
        }
    }

    /**
     * Takes the top tracked activity when none is kept or the kept one is finishing. If none is found, the show
     * methods only report a dismissal. When isApkMd5Valid passes, the install dialog (type 1) is
     * shown; otherwise the alert chosen by store and alert type (type 0).
     */
    public void showDialog(UpdateApp updateApp, BaseUpdateDialog.UpdateDialogListener listener) {
        if (activity == null || activity.isFinishing()) {
            ActivityHolder holder = ActivityTracker.getInstance().getTopHolder();
            if (holder != null && holder.getAct() != null) {
                activity = holder.getAct();
            }
        }
        if (updateApp == null || UpdateUtils.isApkMd5Valid(updateApp)) {
            showInstallDialog(updateApp, listener);
        } else {
            showDialogByType(updateApp, listener);
        }
    }

    public void showDownloadFailed(String message) {
        if (dialog != null && dialog.isShowing()) {
            dialog.onDownloadFailed(message);
        }
    }

    /**
     * False when no dialog has been created yet.
     */
    public boolean isDialogShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * Switches a visible dialog to its downloading state; the dialog stays open.
     */
    public void showDownloading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.showDownloadingOnUiThread();
        }
    }

    public void showDownloadFinished(File apkFile) {
        if (dialog != null && dialog.isShowing()) {
            dialog.onDownloadFinished(apkFile);
        }
    }
}
