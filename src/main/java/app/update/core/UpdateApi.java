/*
 * Declares the operations an update coordinator exposes: sending requests and file downloads,
 * starting a download or an install, reporting download start, progress and errors, and answering
 * hasPendingInstall.
 */
package app.update.core;

import androidx.annotation.NonNull;

import com.tallara.appupdate.data.UpdateApp;

import java.io.File;
import java.util.Map;

import app.update.callback.DownloadCallback;
import app.update.callback.ResponseCallback;

public interface UpdateApi {
    void downloadFile(String url, String dirPath, String fileName, DownloadCallback callback);

    boolean hasPendingInstall();

    void startDownload(UpdateApp app);

    void installApk(File file);

    void onError(String message);

    void onProgress(float progress, long totalSize);

    void postRequest(@NonNull String url, @NonNull Map<String, String> params, final @NonNull ResponseCallback callback);

    void onDownloadStart();
}
