/*
 * Callback with one no-argument method that signals a confirmation.
 */
package app.update.callback;

public interface ConfirmCallback {
    void onConfirm();
}
