package app.update.callback;

/**
 * 回调接口
 */
public interface ResponseCallback {
    /**
     * 请求成功时调用的回调方法。
     *
     * @param config 返回的内容
     */
    void onResponse(String config);

    /**
     * 当请求失败时调用的回调方法。
     *
     * @param errorMessage 错误信息
     */
    void onError(String errorMessage);
}
