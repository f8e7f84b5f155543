/*
 * Listener for one file download: start, progress, then either the finished file or a failure
 * message.
 */
package app.update.callback;

import java.io.File;

/**
 * 下载状态回调接口
 */
public interface DownloadCallback {
    void onDownloadComplete(File file);          // 下载完成

    void onProgress(float percent, long totalBytes); // 下载进度更新

    void onDownloadFailed(String errorMessage); // 下载失败，提供失败信息

    void onDownloadStart();
}
