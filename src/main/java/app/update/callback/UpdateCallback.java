/*
 * Callback that delivers either the newest update information or a failure reason.
 */
package app.update.callback;

import com.tallara.appupdate.data.UpdateApp;

/**
 * 统一结果回调接口
 */
public interface UpdateCallback {
    void onUpdateAvailable(UpdateApp app);  // 提供最新版本信息

    void onFailure(String errorMsg);        // 提供失败原因
}
