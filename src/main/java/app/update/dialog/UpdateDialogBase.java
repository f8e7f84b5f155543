/*
 * Base wrapper around an Android Dialog whose subclasses supply a layout and cancel rules. The
 * constructor does all setup at once. It sizes the window to 80% of the display width, inflates
 * the subclass layout through createView and onViewCreated, applies the cancel flags and a
 * transparent background, and then calls onPostCreate. The activity is held weakly, and show,
 * dismiss and isShowing delegate to the wrapped dialog.
 */
package app.update.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;

import com.weltaria.common.utils.LogUtil;
import com.tallara.appupdate.data.UpdateApp;
import com.tallara.appupdate.data.UpdateAppBean;
import com.tallara.update.R;

import app.update.stats.UpdateUtils;

import java.lang.ref.WeakReference;

public abstract class UpdateDialogBase {
    /**
     * Cast from the constructor's UpdateApp, so any other UpdateApp type fails there.
     */
    protected UpdateAppBean updateInfo;
    private final Dialog dialog;
    private DismissListener dismissListener;
    private final Window window;
    public WeakReference<Activity> activityRef;
    private int dialogWidth = 0;

    /**
     * getLayoutRes, onViewCreated, isCanceledOnTouchOutside, isCancelable and onPostCreate are all
     * called from here, before any subclass constructor body runs. Overrides therefore cannot rely
     * on subclass fields being set yet.
     */
    public UpdateDialogBase(Activity activity, UpdateApp updateInfo) {
        this.updateInfo = (UpdateAppBean) updateInfo;
        activityRef = new WeakReference<>(activity);
        dialog = new Dialog(activity, R.style.config_dialog_style);

        WindowManager wm = activity.getWindowManager();
        Display disp = wm.getDefaultDisplay();
        window = dialog.getWindow();
        // Clears the decor view's default padding so that the content fills the computed width.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        // For example, a 1080 px wide display gives 864 px, and the cast truncates. The value is
        // kept so refreshLayout can apply it again.
        dialogWidth = (int) (disp.getWidth() * 0.8);
        params.width = dialogWidth;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancel only logs here. Follow-up work belongs to the dismiss listener, which
                // Android also fires after a cancel.
                LogUtil.log("Com-DoConfig", "dialogOnCancel");
            }
        });
        dialog.setContentView(buildView(activity));
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        dialog.setCancelable(isCancelable());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        onPostCreate();
    }

    private View buildView(Context cx) {
        return createView(cx);
    }

    /**
     * Replaces any earlier listener. l must be non-null, because the wrapper calls it without
     * checking on every dismiss.
     */
    public void setDismissListener(DismissListener l) {
        dismissListener = l;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissListener.viewDismiss();
            }
        });
    }

    /**
     * 刷新对话框宽高
     */
    protected void refreshLayout() {
        if (window == null) return;
        // Reapplies the width computed at construction, for cases where the window's attributes
        // have been changed since then.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = dialogWidth;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    protected View createView(Context cx) {
        View contentView = UpdateUtils.inflateView(cx, getLayoutRes(updateInfo));
        onViewCreated(contentView);
        return contentView;
    }

    /**
     * Returns null once the activity has been garbage-collected, so callers must check the result.
     */
    protected Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    public void show() {
        // Calling show while the dialog is already showing does nothing.
        if (dialog != null && !dialog.isShowing()) dialog.show();
    }

    /**
     * 重新应用取消选项
     */
    public void refreshCancelOptions() {
        // Reads both abstract flags again, so a subclass whose answers change after construction
        // must call this to apply them.
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        dialog.setCancelable(isCancelable());
    }

    public boolean isShowing() {
        if (dialog != null) return dialog.isShowing();
        return false;
    }

    /**
     * 初始化对话框各组件
     *
     * @param view 对话框内容视图
     */
    protected void onViewCreated(View view) {
    }

    /**
     * 返回是否可取消
     *
     * @return 是否可取消
     */
    protected abstract boolean isCancelable();

    /**
     * 对话框创建后，可以在这里做点手脚
     */
    protected void onPostCreate() {
    }

    /**
     * 返回布局layout id
     *
     * @return layout id
     */
    @LayoutRes
    protected abstract int getLayoutRes(UpdateApp updateAppBean);

    public interface DismissListener {
        void viewDismiss();
    }

    /**
     * 返回点击布局外部是否可取消
     *
     * @return 是否可取消
     */
    protected abstract boolean isCanceledOnTouchOutside();
}
