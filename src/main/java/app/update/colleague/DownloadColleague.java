/*
 * Runs an APK download through the requester UpdateApi, shows its progress in a status-bar
 * notification and watches connectivity while it runs. download() resets the retry count, makes
 * sure the target directory exists, starts the transfer and registers a connectivity receiver. The
 * DownloadCallback then updates the notification and forwards start and progress to the requester.
 * On success it posts a tap-to-install notification, unregisters the receiver and asks the
 * requester to install. The fields retryCount and downloading are shared by the download callback
 * and the receiver, and every notification uses id 0, so each post replaces the one before.
 */
package app.update.colleague;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.LogUtil;
import com.tallara.appupdate.data.UpdateApp;
import com.tallara.appupdate.receiver.NetWorkChangeReceiver;
import com.tallara.update.R;

import java.io.File;

import app.update.callback.DownloadCallback;
import app.update.callback.NetworkCallback;
import app.update.core.UpdateApi;
import app.update.dialog.UpdateNormalDialog;
import app.update.stats.UpdateSpUtil;
import app.update.stats.UpdateStatistics;
import app.update.stats.UpdateUtils;

public class DownloadColleague extends BaseColleague {
    /**
     * User-visible name of channel "app_update_id", created only on Android O and newer.
     */
    private static final CharSequence CHANNEL_NAME = "app_update_channel";
    private UpdateApp app;
    private NetWorkChangeReceiver networkReceiver;
    /**
     * Fetched once when the object is built; every post and cancel below goes through it with id
     * 0.
     */
    private NotificationManager notificationManager = (NotificationManager) UserApp.curApp().getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Built only in showDownloadNotification, so it stays null when the update asks to hide the
     * progress notification; updateProgress checks for that.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * True from startDownload until success or a final failure; it stays true across the automatic
     * retry.
     */
    private boolean downloading;
    /**
     * lastRate and lastUpdateTime throttle notification repaints in updateProgress; they start at
     * 0, so the first change is always shown.
     */
    int lastRate = 0;
    long lastUpdateTime = 0;
    /**
     * Failures since the last download() call or success; only the first failure can trigger an
     * automatic retry.
     */
    private int retryCount = 0;
    public DownloadColleague(UpdateApi requester) {
        super(requester);
    }

    /**
     * 注册网络状态监听；
     */
    private void registerNetworkReceiver() {
        if (networkReceiver != null) { // 检查防止多次注册
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        // CONNECTIVITY_ACTION is broadcast whenever network connectivity changes.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetWorkChangeReceiver();
        networkReceiver.setNetworkCallback(new NetworkCallback() {
            @Override
            public void onNetworkChange(boolean isConnected, boolean isWifi) {
                LogUtil.info("Update-DownloadColleague", "netWorkChange...>" + isConnected);
                if (isConnected) {
                    // Reconnecting restarts the whole download only while exactly one failure is
                    // counted and no download runs, and download() then resets the count to 0.
                    // After a final failure the receiver is already unregistered.
                    if(retryCount == 1 && !downloading) {
                        LogUtil.info("Update-DownloadColleague", "reDownload...>");
                        if(app != null){
                            download(app);
                        }
                    }
                }
            }
        });
        // unregisterNetworkReceiver removes it through the same UserAppHelper.curApp() object, so
        // both calls must use the same context.
        UserAppHelper.curApp().registerReceiver(networkReceiver, intentFilter);
    }

    private void showDownloadNotification() {
        // Returns before any builder is created, so no progress or install notification is posted
        // for this download.
        if (app.isDismissNotificationProgress()) {
            return;
        }
        // Notification channels exist only from Android O; creating an existing channel again with
        // the same id changes nothing, so repeating this on each download is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建通道
            NotificationChannel channel = new NotificationChannel("app_update_id", CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(false);
            channel.enableLights(false);
            notificationManager.createNotificationChannel(channel);
        }
            // 创建通知构建器
        notificationBuilder = new NotificationCompat.Builder(UserAppHelper.curApp(), "app_update_id")
                .setContentTitle(UserAppHelper.curApp().getString(R.string.start_download)) // 设置通知标题
                .setContentText(UserAppHelper.curApp().getString(R.string.downloading)) // 设置通知内容
                .setSmallIcon(R.mipmap.do_config_app_update_icon) // 设置通知小图标
                .setLargeIcon(UpdateUtils.getAppIconBitmap())
                .setOngoing(true) // 设置为正在进行的通知
                .setAutoCancel(true) // 通知点击后自动消失
                .setWhen(System.currentTimeMillis());

        // 发送通知
        notificationManager.notify(0, notificationBuilder.build());

    }
    /**
     * 更新进度条
     * <p>
     * 优化：控制进度条的更新频率
     */
    private void updateProgress(float rate, long total) {
        // Progress is rounded to a whole percent, e.g. 42.4 becomes 42 and 42.6 becomes 43.
        int newRate = Math.round(rate);
        // Only a change of whole percent is considered, so many small callbacks within the same
        // percent do nothing.
        if (lastRate != newRate) {
            long currentTimeMillis = System.currentTimeMillis();
            LogUtil.debug("Update-DownloadColleague", "currentTimeMillis - currentTime :" + (currentTimeMillis - lastUpdateTime));
            // At most one repaint per 100 ms: with lastRate 42 shown at time T, 43 at T+50 is
            // skipped and lastRate stays 42, so 43 at T+120 is shown.
            if (currentTimeMillis - lastUpdateTime > 100) {
                if (notificationBuilder != null) {

                    LogUtil.debug("Update-DownloadColleague", "rate :" + newRate);
                    // 更新通知内容
                    notificationBuilder.setContentTitle(UserApp.curApp().getString(R.string.notify_downloading) + "：" + UpdateUtils.getAppName(UserApp.curApp()))
                            .setContentText(newRate + "%")
                            .setProgress(100, newRate, false)
                            .setWhen(System.currentTimeMillis());

                    // 发送更新后的通知
                    Notification notification = notificationBuilder.build();
                    // FLAG_ONLY_ALERT_ONCE stops each progress repaint from sounding or vibrating
                    // again.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
                    notificationManager.notify(0, notification);
                }
                // Timestamps advance even when the builder is null, so throttling works the same
                // without a notification.
                lastUpdateTime = System.currentTimeMillis();
                lastRate = newRate;
            }
        } else {
            LogUtil.debug("Update-DownloadColleague", "oldRate == rate");
        }
    }

    private void cancelNotification() {
        // Id 0 is shared, so this removes whichever of the progress or install notifications is
        // showing.
        notificationManager.cancel(0);
    }

    private void startDownload(String dir, String fileName) {
        // Set before the request starts so the connectivity receiver sees a download in progress.
        downloading = true;
        requester.downloadFile(app.getApkFileUrl(), dir, fileName, new DownloadCallback() {
            @Override
            public void onDownloadComplete(File file) {
                // Success clears the failure count so a later failure counts as the first again.
                retryCount = 0;
                downloading = false;
                LogUtil.warn("Update-DownloadColleague", "更新包下载完成:" + file.getAbsolutePath());
                // 提示安装，关闭Wifi下载开关
                UpdateSpUtil.setWifiDownloadState(false);
                // 上报下载成功
                if (UpdateUtils.isWifiConnected()) {
                    // 上报WiFi下成功下载
                    UpdateStatistics.reportWifiDownloadSuccess();
                } else {
                    // 上报正常下载成功
                    UpdateStatistics.reportNormalDownloadSuccess();
                }
                // Order: the install notification is posted first, then the receiver is removed,
                // then the file goes to the requester for installation.
                showInstallNotification(file);
                unregisterNetworkReceiver();
                requester.installApk(file);
            }

            @Override
            public void onProgress(float progress, long totalBytes) {
                // The notification is throttled, but the requester gets every progress callback
                // unthrottled.
                updateProgress(progress, totalBytes);
                requester.onProgress(progress, totalBytes);
            }

            @Override
            public void onDownloadFailed(String errorMessage) {
                LogUtil.info("Update-DownloadColleague", "更新包下载失败:" + errorMessage);
                retryCount++;
                // The progress notification is removed on every failure, whether or not a retry
                // follows.
                cancelNotification();
                // Example: retryCount 0 becomes 1, and with Wi-Fi connected and the dialog not
                // cancelled the same file is requested again; a second failure makes it 2 and goes
                // to the error path.
                if (retryCount == 1 && UpdateUtils.isWifiConnected() && !UpdateNormalDialog.downloadCancelled) { // 尝试重试
                    startDownload(dir, fileName);
                } else {
                    unregisterNetworkReceiver();
                    requester.onError(errorMessage);
                    // Cleared only on the final failure; during the automatic retry it stays true.
                    downloading = false;
                }
            }

            @Override
            public void onDownloadStart() {
                LogUtil.info("Update-DownloadColleague", "更新包下载开始");
                // The notification appears when the transfer reports its start, not when
                // download() is called.
                showDownloadNotification();
                requester.onDownloadStart();
            }
        });
    }

    private void showInstallNotification(File file) {
        try {
            Intent intent = UpdateUtils.buildInstallIntent(UserApp.curApp(), file);
            int requestCode = 0;
            // FLAG_IMMUTABLE is required for apps targeting Android 12 and newer;
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request
            // code 0.
            PendingIntent appIntent = PendingIntent.getActivity(UserApp.curApp(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // 更新进度条
            notificationBuilder.setContentIntent(appIntent)
                    .setContentTitle(UpdateUtils.getAppName(UserApp.curApp()))
                    .setContentText(UserApp.curApp().getString(R.string.download_success_click_install))
                    .setProgress(0, 0, false)
                    .setDefaults(Notification.DEFAULT_ALL);

            Notification notification = notificationBuilder.build();
            // Assigning rather than OR-ing drops the ongoing flag from setOngoing(true), so the
            // user can swipe this notification away.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(0, notification); //注意此处为notify 不是cancel
            LogUtil.debug("Update-DownloadColleague", "应用更新下载完成");
        } catch (Exception e) {
            LogUtil.warn("Update-DownloadColleague", "update notify exception..>" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void unregisterNetworkReceiver() {
        // The null check makes repeated calls harmless, and resetting the field lets
        // registerNetworkReceiver register again later.
        if (networkReceiver != null) {
            UserAppHelper.curApp().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    public void download(UpdateApp app) {
        // Each explicit download starts from zero counted failures.
        retryCount = 0;
        this.app = app;
        // An empty or null URL is reported through requester.onError, and no receiver or
        // notification is set up.
        if (TextUtils.isEmpty(app.getApkFileUrl())) {
            requester.onError("配置的APK下载地址为空！");
            return;
        }
        // 获取文件名
        String fileName = UpdateUtils.getApkFileName(this.app);
        // 保存地址
        String dir = UpdateUtils.getDownloadDir();
        // The directory, including missing parents, is created before the download so the file has
        // a place to land.
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The transfer starts before the receiver is registered, so the receiver only exists once
        // startDownload has returned.
        startDownload(dir, fileName);
        registerNetworkReceiver();
    }
}
