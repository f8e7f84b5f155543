/*
 * Concrete update dialog that shows release notes and two buttons, switching between an offer
 * layout, a downloading layout with a progress bar, and a ready-to-install state. Button clicks
 * are debounced, then routed by the downloading flag, the dialogType read from the restore bundle,
 * isConstraint() and getUpdateStore() to install, download, open an app market, exit the app or
 * dismiss. The download side calls onDownloadProgress, onDownloadFinished and onDownloadFailed,
 * which update the same views and the inherited downloading flag; the last two post their view
 * work to the UI thread. The static downloadCancelled flag carries a user's stop request from the
 * left button to the failure callback.
 */
package app.update.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.update.stats.UpdateSpUtil;
import app.update.stats.UpdateStatistics;
import app.update.stats.UpdateUtils;

import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.AppInstallUtil;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.LogUtil;
import com.weltaria.common.utils.MarketUtil;
import com.weltaria.common.utils.ToastUtil;
import com.tallara.appupdate.data.UpdateApp;
import com.tallara.appupdate.data.UpdateAppBean;
import com.tallara.appupdate.view.UpdateContentAdapter;
import com.tallara.appupdate.view.UpdateProgressBar;
import com.tallara.update.R;

import java.io.File;

public class UpdateNormalDialog extends BaseUpdateDialog
{
    /**
     * Static, so every instance shares it; set when the user stops a download and cleared by
     * onDownloadFailed after it picks the cancellation toast.
     */
    public static boolean downloadCancelled = false;
    private TextView finishText;
    private TextView journalText;
    private long lastClickTime;
    private TextView titleText;
    private DoubleCheckDialog doubleCheckDialog;
    /**
     * Read from the restore bundle: 0 sends the left button to handleExitOrInstall and any other
     * value to handleExitOrDismiss, while 1 also switches to the ready layout.
     */
    private int dialogType;
    private Button leftButton;
    private TextView forceTipsText;
    private String logTag = "Update-UpdateNormalDlg";
    private UpdateProgressBar progressBar;
    private TextView progressTitle;
    private RecyclerView contentList;
    private TextView packageSizeText;
    private TextView packageTimeText;
    private CheckBox wifiCheckBox;
    private ImageView wifiCheckIcon;
    private Button rightButton;
    /**
     * Set by getLayoutRes, false only for the alert_style 1 layout; fillContent and the content
     * adapter use it to pick text formats.
     */
    protected boolean useDefaultLayout = true;
    private TextView versionText;

    /**
     * Keeps the checkbox and the optional icon in step: the checkbox listener copies its state
     * onto the icon's selection, and tapping the icon flips the checkbox, which then fires that
     * listener.
     */
    private void bindListeners()
    {
        wifiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if (wifiCheckIcon != null)
                {
                    wifiCheckIcon.setSelected(isChecked);
                }
            }
        });
        if (wifiCheckIcon != null)
        {
            wifiCheckIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    wifiCheckBox.setChecked(!wifiCheckIcon.isSelected());
                }
            });
        }
        // Both buttons go to onClick, which dispatches by view id.
        setClickListeners(rightButton, leftButton);
    }

    /**
     * This restores the pre-download layout, with the same left-button texts and style that
     * fillContent chose for the same isConstraint() value.
     */
    private void cancelDownload()
    {
        LogUtil.d(logTag, "取消下载....");
        if (updateListener != null)
        {
            updateListener.onDownloadCancelled();
        }
        progressTitle.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // Progress is reset so a later download starts the bar from zero.
        progressBar.setProgress(0);
        contentList.setVisibility(View.VISIBLE);
        journalText.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        versionText.setVisibility(View.VISIBLE);
        finishText.setVisibility(View.GONE);
        if (updateAppBean.isConstraint() != 0)
        {
            wifiCheckBox.setVisibility(View.VISIBLE);
            if (wifiCheckIcon != null)
            {
                wifiCheckIcon.setVisibility(View.VISIBLE);
            }
            leftButton.setText(R.string.will_next_time);
            rightButton.setText(R.string.download_update);
        }
        else
        {
            rightButton.setText(R.string.immediately_update);
            leftButton.setText(R.string.exit_game);
            setButtonStyle(true);
        }
        // Clearing downloading sends later button clicks back to the offer branches instead of
        // stop and continue.
        downloading = false;
        refreshLayout();
    }

    private void handleExitOrInstall()
    {
        // Returns without dismissing when the activity is gone.
        if (activityRef == null || activityRef.get() == null)
        {
            return;
        }
        // isConstraint() of 0 is the forced case: the left button exits the whole app, not just
        // the dialog.
        if (updateAppBean.isConstraint() == 0)
        {
            UpdateStatistics.reportClickExitGame();
            UserAppHelper.getInstance().doAppExit();
            dismiss();
        }
        else if (!UpdateUtils.isApkMd5Valid(updateAppBean) && 1 != updateAppBean.getUpdateStore())
        {
            if (wifiCheckBox.isChecked())
            {
                // With the Wi-Fi option ticked, the download starts now only if Wi-Fi is
                // connected, but the Wi-Fi download state is saved either way; for example, ticked
                // on mobile data means nothing starts, the flag is saved and the dialog closes.
                boolean isWifiState = UpdateUtils.isWifiConnected();
                LogUtil.d(logTag, "state is WIFI:" + isWifiState);
                if (isWifiState)
                {
                    startUpdate(false);
                }
                UpdateSpUtil.setWifiDownloadState(true);
                UpdateStatistics.reportClickWifiAutoDownload();
            }
            else
            {
                UpdateStatistics.reportClickGiveUpUpdate();
            }
            dismiss();
        }
        else
        {
            UpdateStatistics.reportClickGiveUpUpdate();
            dismiss();
        }
    }

    private boolean isDoubleClick()
    {
        // One lastClickTime serves both buttons: taps at 1000 ms and 1300 ms differ by 300 < 400,
        // so the second is ignored. The time is updated even for ignored taps, so a run of taps
        // under 400 ms apart keeps being ignored, while the first tap compares against 0 and
        // passes.
        long currentTimeMillis = System.currentTimeMillis();
        boolean doubleClick = currentTimeMillis - lastClickTime < 400;
        lastClickTime = currentTimeMillis;
        return doubleClick;
    }

    private void onRightButtonClick()
    {
        if (!isDoubleClick())
        {
            if (!downloading)
            {
                // A valid downloaded package installs at once, before any store or forced-update
                // routing.
                if (UpdateUtils.isApkMd5Valid(updateAppBean))
                {
                    LogUtil.d(logTag, "新版本已下载，执行安装流程~");
                    startInstall(true);
                    return;
                }
                // Forced update with a listener: the channel's app market is tried first, and only
                // if it isn't installed or fails to start does the code fall through to
                // startUpdate.
                if (updateListener != null && updateAppBean.isConstraint() == 0)
                {
                    LogUtil.d(logTag, "从开屏页检测到强制更新~");
                    String channelApp = CommonUtil.getChannelApp();
                    if (!TextUtils.isEmpty(channelApp) && AppInstallUtil.getInstance().isAppInstalled(activityRef.get(), channelApp))
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("market://details?id=" + activityRef.get().getPackageName()));
                        // setPackage pins the market intent to the channel app, so only that app
                        // can handle it.
                        intent.setPackage(channelApp);
                        try
                        {
                            activityRef.get().startActivity(intent);
                            LogUtil.d(logTag, "开屏页检测强制升级打开应用市场去更新~");
                            // On success the dialog stays open and no download starts.
                            return;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            LogUtil.e(logTag, "打开应用市场失败，直接执行下载功能~");
                        }
                    }
                    else
                    {
                        LogUtil.e(logTag, "未安装当前渠道应用市场，直接执行下载功能~");
                    }
                    startUpdate(true);
                }
                else if (1 == updateAppBean.getUpdateStore())
                {
                    // Store-routed updates open the market instead of downloading; openAppStore
                    // closes the dialog only for non-forced updates.
                    openAppStore();
                }
                else
                {
                    startDownload(true);
                }
            }
            else if (updateAppBean.isConstraint() != 0)
            {
                // While downloading, the right button reads continue game for non-forced updates
                // and only closes the dialog; nothing here stops the download.
                LogUtil.d(logTag, "非强制更新时继续游戏");
                dismiss();
            }
            else
            {
                // For a forced update still downloading, the button only shows a reminder toast.
                ToastUtil.getInstance().showToast(getActivity().getString(R.string.is_downloading));
                LogUtil.d(logTag, "新版本正在下载中~");
            }
        }
    }

    private void openAppStore()
    {
        UpdateStatistics.reportClickDownload();
        Activity activity = activityRef.get();
        if (activity != null)
        {
            MarketUtil.openAppMarket(activity, UserApp.getAppPkgName(UserApp.curApp()), CommonUtil.getChannelApp());
        }
        if (updateAppBean.isConstraint() != 0)
        {
            dismiss();
        }
    }

    /**
     * Ready-to-install state for dialogType 1: it hides the Wi-Fi option, swaps the title and
     * labels the left button by isConstraint() (0 exit, 1 not remind today, otherwise refuse); an
     * alert_style other than 0 also shows the package-ready tip.
     */
    private void showReadyState()
    {
        // Returns early when data is missing, since every later step reads getInfo().
        if (updateAppBean == null || updateAppBean.getInfo() == null)
        {
            return;
        }
        wifiCheckBox.setVisibility(View.GONE);
        if (wifiCheckIcon != null)
        {
            wifiCheckIcon.setVisibility(View.GONE);
        }
        if (updateAppBean.getInfo().getAlert_style() == 0)
        {
            titleText.setText(R.string.update_dialog_title_text_ready);
            if (updateAppBean.isConstraint() == 0)
            {
                leftButton.setText(R.string.exit_game);
            }
            else if (updateAppBean.isConstraint() == 1)
            {
                leftButton.setText(R.string.not_remind_today);
            }
            else
            {
                leftButton.setText(R.string.refuse_update);
            }
        }
        else
        {
            titleText.setText(R.string.update_dialog_title_text_tow);
            forceTipsText.setVisibility(View.VISIBLE);
            forceTipsText.setText(R.string.package_ready);
            if (updateAppBean.isConstraint() == 0)
            {
                leftButton.setText(R.string.exit_game);
            }
            else if (updateAppBean.isConstraint() == 1)
            {
                leftButton.setText(R.string.not_remind_today);
            }
            else
            {
                leftButton.setText(R.string.refuse_update);
            }
        }
        rightButton.setText(R.string.install_update);
    }

    /**
     * Needs getInfo() non-null. Only layouts whose alert_style isn't 1 are restyled; true picks
     * the red drawable and text colour for the left button, false the blue pair.
     */
    private void setButtonStyle(boolean red)
    {
        if (1 != updateAppBean.getInfo().getAlert_style())
        {
            if (red)
            {
                leftButton.setBackgroundResource(R.drawable.do_config_app_update_bt_red);
                leftButton.setTextColor(activityRef.get().getResources().getColor(R.color.update_app_update_bt_color_red));
                return;
            }
            leftButton.setBackgroundResource(R.drawable.do_config_app_update_bt_blue);
            leftButton.setTextColor(activityRef.get().getResources().getColor(R.color.update_app_update_bt_color_blue));
        }
    }

    /**
     * Switches to the progress view and sets downloading, which changes both buttons: left becomes
     * stop updating, which cancels, and right becomes continue game for non-forced updates or a
     * downloading label for forced ones.
     */
    private void showDownloadingLayout()
    {
        progressTitle.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        contentList.setVisibility(View.GONE);
        journalText.setVisibility(View.GONE);
        wifiCheckBox.setVisibility(View.GONE);
        finishText.setVisibility(View.GONE);
        if (wifiCheckIcon != null)
        {
            wifiCheckIcon.setVisibility(View.GONE);
        }
        // Title and version are hidden only when alertType isn't 1 and alert_style is 0; otherwise
        // they stay above the progress bar.
        if (updateAppBean.getAlertType() != 1 && updateAppBean.getInfo().getAlert_style() == 0)
        {
            titleText.setVisibility(View.GONE);
            versionText.setVisibility(View.GONE);
        }
        if (updateAppBean.isConstraint() != 0)
        {
            rightButton.setText(R.string.continue_game);
        }
        else
        {
            rightButton.setText(R.string.downloading);
        }
        leftButton.setText(R.string.stop_updating);
        downloading = true;
        setButtonStyle(false);
        refreshLayout();
    }

    /**
     * Left-button handling for any dialogType other than 0. Constraint 1 saves the not-today flag
     * only while the activity is alive; other non-zero values report giving up and, unless today
     * is already suppressed, open the double-check dialog before this one is dismissed.
     */
    private void handleExitOrDismiss()
    {
        if (updateAppBean.isConstraint() == 0)
        {
            UpdateStatistics.reportClickExitGame();
            UserAppHelper.getInstance().doAppExit();
            dismiss();
            return;
        }
        else if (updateAppBean.isConstraint() == 1)
        {
            Activity activity = activityRef.get();
            if (activity != null)
            {
                UpdateSpUtil.saveTodayNotNeedShow();
                UpdateStatistics.reportClickNotRemindToday();
            }
        }
        else
        {
            UpdateStatistics.reportClickGiveUpUpdate();
            if (!UpdateSpUtil.isTodayNotNeedShow())
            {
                // showDoubleCheckDialog sets handedOff before the dismiss below, so this dialog
                // skips onDismissed and the listener is passed on to the new dialog.
                showDoubleCheckDialog();
            }
        }
        dismiss();
    }

    private void onLeftButtonClick()
    {
        if (!isDoubleClick())
        {
            if (downloading)
            {
                UpdateStatistics.reportClickStopDownload();
                // The flag is set before cancelDownload so that, if onDownloadFailed runs
                // afterwards, it shows the cancellation toast rather than the failure one.
                downloadCancelled = true;
                cancelDownload();
            }
            else if (dialogType == 0)
            {
                handleExitOrInstall();
            }
            else
            {
                handleExitOrDismiss();
            }
        }
    }

    private void showDoubleCheckDialog()
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable(com.tallara.appupdate.data.UpdateBundleKeys.KEY_UPDATE_APP, updateAppBean);
        Activity activity = activityRef.get();
        // When the activity is gone, nothing happens, and handedOff stays unset.
        if (activity != null)
        {
            handedOff = true;
            doubleCheckDialog = new DoubleCheckDialog(activity, updateAppBean);
            doubleCheckDialog.withBundle(bundle);
            doubleCheckDialog.setUpdateDismissListener(updateListener);
            doubleCheckDialog.show();
        }
    }

    @Override
    void showDownloadingState()
    {
        showDownloadingLayout();
    }

    public void onDownloadProgress(float percent, long fileSize)
    {
        downloading = true;
        // The cast truncates, so 57.9 shows as 57; setting downloading here marks the dialog busy
        // even if showDownloadingLayout never ran.
        progressBar.setProgress((int) percent);
    }

    public void showDownloadingOnUiThread()
    {
        // Same as showDownloadingState but posted to the activity's UI thread, for callers on
        // other threads; the activity must still be alive.
        activityRef.get().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                showDownloadingLayout();
            }
        });
    }

    public UpdateNormalDialog(Activity activity, UpdateApp updateApp)
    {
        super(activity, updateApp);
    }

    @Override
    protected void restoreState(Bundle bundle)
    {
        super.restoreState(bundle);
        // Bundle.getInt returns 0 for a missing key, so an absent type behaves as type 0.
        dialogType = bundle.getInt(com.tallara.appupdate.data.UpdateBundleKeys.KEY_DIALOG_TYPE);
        if (dialogType == 1)
        {
            showReadyState();
        }
    }

    @Override
    protected int getLayoutRes(UpdateApp updateApp)
    {
        // Reset on each call so an earlier style 1 choice doesn't persist; only non-null info with
        // alert_style 1 yields the style_one layout and false.
        useDefaultLayout = true;
        UpdateAppBean appBean = (UpdateAppBean) updateApp;
        if (appBean == null || appBean.getInfo() == null)
        {
            return R.layout.do_config_normal_style_default;
        }
        if (1 == appBean.getInfo().getAlert_style())
        {
            useDefaultLayout = false;
            return R.layout.do_config_normal_style_one;
        }
        return R.layout.do_config_normal_style_default;
    }

    @Override
    protected void bindViews(View view)
    {
        journalText = view.findViewById(R.id.tv_update_journal);
        contentList = view.findViewById(R.id.tv_update_dialog_rv);
        titleText = view.findViewById(R.id.tv_update_dialog_title);
        forceTipsText = view.findViewById(R.id.tv_force_update_tips);
        versionText = view.findViewById(R.id.tv_version_name);
        packageSizeText = view.findViewById(R.id.tv_package_size);
        packageTimeText = view.findViewById(R.id.tv_package_update_time);
        rightButton = view.findViewById(R.id.bt_right);
        leftButton = view.findViewById(R.id.bt_left);
        progressBar = view.findViewById(R.id.npb_update_progress);
        progressTitle = view.findViewById(R.id.tv_update_progress_title);
        finishText = view.findViewById(R.id.tv_update_finish);
        wifiCheckBox = view.findViewById(R.id.cb_is_wifi_download);
        wifiCheckIcon = view.findViewById(R.id.iv_is_wifi_download);
        // Wi-Fi download starts ticked; the icon may be missing from a layout, hence the null
        // checks wherever it is used.
        wifiCheckBox.setChecked(true);
        if (wifiCheckIcon != null)
        {
            wifiCheckIcon.setSelected(true);
        }
    }

    @Override
    protected void fillContent()
    {
        if (updateAppBean != null)
        {
            String app_update_title = updateAppBean.getInfo().getApp_update_title();
            String app_update_info = updateAppBean.getInfo().getApp_update_info();
            String updateTime = activityRef.get().getString(R.string.package_update_time) + updateAppBean.getInfo().getApp_update_time();
            String version = "V" + updateAppBean.getInfo().getApp_version();
            String packageSize = activityRef.get().getString(R.string.package_size) + updateAppBean.getInfo().getFile_size();
            // The alternative wording, package_size_two and the version in brackets (app_version
            // "2.3" gives "(V2.3)"), is used only on the non-default layout, when alertType isn't
            // 1 and the package hasn't passed the MD5 check.
            if (!(updateAppBean.getAlertType() == 1 || useDefaultLayout || UpdateUtils.isApkMd5Valid(updateAppBean)))
            {
                packageSize = activityRef.get().getString(R.string.package_size_two) + updateAppBean.getInfo().getFile_size();
                version = "(" + version + ")";
            }
            versionText.setText(version);
            packageSizeText.setText(packageSize);
            packageTimeText.setText(updateTime);
            UpdateContentAdapter updateContentAdapter = new UpdateContentAdapter(app_update_info, useDefaultLayout);
            contentList.setLayoutManager(new LinearLayoutManager(activityRef.get()));
            contentList.setAdapter(updateContentAdapter);
            // A null or empty title falls back to the generic ask-to-update string.
            if (TextUtils.isEmpty(app_update_title))
            {
                app_update_title = getActivity().getString(R.string.ask_to_update_new_version);
            }
            titleText.setText(app_update_title);
            // Forced updates show the tip, label the left button exit and style it red. Other
            // updates show the left button only when isShowIgnoreVersion() is true, and either
            // label it refuse for store updates or show the Wi-Fi option for in-app downloads.
            if (updateAppBean.isConstraint() == 0)
            {
                forceTipsText.setVisibility(View.VISIBLE);
                leftButton.setText(R.string.exit_game);
                setButtonStyle(true);
            }
            else
            {
                if (updateAppBean.isShowIgnoreVersion())
                {
                    leftButton.setVisibility(View.VISIBLE);
                }
                forceTipsText.setVisibility(View.GONE);
                if (updateAppBean.getUpdateStore() == 1)
                {
                    leftButton.setText(R.string.refuse_update);
                }
                else
                {
                    wifiCheckBox.setVisibility(View.VISIBLE);
                    if (wifiCheckIcon != null)
                    {
                        wifiCheckIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Listeners are bound only when update data exists.
            bindListeners();
        }
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.bt_right)
        {
            onRightButtonClick();
        }
        else if (view.getId() == R.id.bt_left)
        {
            onLeftButtonClick();
        }
    }

    public void onDownloadFinished(File file)
    {
        downloading = false;
        // The bar is set to 100 before the post; the other view changes run on the UI thread.
        progressBar.setProgress(100);
        activityRef.get().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                finishText.setVisibility(View.VISIBLE);
                // Forced updates stay open with exit and install labels; others close as soon as
                // the file is ready.
                leftButton.setText(updateAppBean.isForceUpdate() ? R.string.exit_game : R.string.will_next_time);
                rightButton.setText(R.string.install_update);
                if (!updateAppBean.isForceUpdate())
                {
                    LogUtil.d(logTag, "非强制升级 下载完成则隐藏升级弹窗");
                    dismiss();
                }
            }
        });
    }

    @Override
    public boolean isShowing()
    {
        // Counts the double-check dialog too, so after the hand-off callers still see an update
        // dialog as showing.
        boolean isShowing = super.isShowing();
        if (!isShowing && doubleCheckDialog != null)
        {
            return doubleCheckDialog.isShowing();
        }
        return isShowing;
    }

    public void onDownloadFailed(String message)
    {
        LogUtil.e(logTag, message);
        activityRef.get().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                String failToast = getActivity().getString(R.string.download_failed);
                // A user stop turns the failure toast into a cancellation toast and clears the
                // flag, so the next real failure is reported normally; either way cancelDownload
                // restores the offer layout.
                if (downloadCancelled)
                {
                    failToast = getActivity().getString(R.string.download_is_cancel);
                    downloadCancelled = false;
                }
                ToastUtil.getInstance().showToast(failToast);
                cancelDownload();
            }
        });
    }

}
