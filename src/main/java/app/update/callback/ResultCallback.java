/*
 * Callback carrying a single yes/no outcome back to the caller.
 */
package app.update.callback;

// 定义结果回调
public interface ResultCallback {
    void onResult(boolean result);
}
