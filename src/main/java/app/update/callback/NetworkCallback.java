package app.update.callback;

/**
 * The download retry reads only isConnected and ignores isWifi.
 */
public interface NetworkCallback{
    /**
     * 网络状态回调【包含网络是否连接以及是否wifi】
     * @param isConnected   true：代表网络连接
     * @param isWifi        true：wifi网络
     */
    void onNetworkChange(boolean isConnected ,boolean isWifi);
}
