/*
 * Base for full-screen dialogs tied to an activity. The constructor creates an AnimatedDialog,
 * removes the title and padding, stretches the window, makes the status bar transparent and the
 * background see-through, then builds content through createContentView and applies the cancel
 * policies. Because these subclass hooks run inside the superclass constructor, subclass field
 * initializers have not run yet when they are called. The activity is held weakly, so getActivity
 * may return null after it is collected.
 */
package com.lorlatra.common.baseview.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

/**
 * 基于 Activity 的对话框基类
 * <p>
 * 约束：
 * 1. 内容由子类自定义：通过 {@link #createContentView(Context)} 返回
 * 2. 对话框显示/关闭由本类管理，统一走 show/dismiss
 * 3. 子类可重写：是否全屏、外部可取消、是否可返回取消
 * </p>
 */
public abstract class BaseActivityDialog {

    public static final class DialogWindow {
        // 调用时总是抛出 NullPointerException
        public int getCode() {
            throw null;
        }
    }

    /**
     * 对话框关闭事件回调
     */
    public interface DismissCallback {
        /**
         * 对话框关闭后触发
         */
        void onDismiss();
    }

    protected WeakReference<Activity> activityRef;  // 持有 Activity 的弱引用，避免内存泄露
    public AnimatedDialog dialog; // 当前持有的 Dialog 对象
    private DismissCallback dismissCallback;

    public BaseActivityDialog(Activity activity) {
        activityRef = new WeakReference<>(activity);  // 初始化弱引用
        dialog = new AnimatedDialog(activity);               // 创建 Dialog
        // 去除标题栏
        final Window window = dialog.getWindow();
        // Window features must be requested before setContentView below; the platform rejects
        // requests made after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // dialog 容器视图本身去 padding
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);

        // 设置窗口参数
        WindowManager.LayoutParams lp = window.getAttributes();
        if (!shouldFillScreen()) {           // 不支持非全屏
            DialogWindow dialogWindow = createDialog();
            dialogWindow.getCode();
            throw null;
        }
        // Fills the whole screen in both directions.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // 兼容不同系统版本的沉浸式设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This flag is needed for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            // Lets the content extend into the display cutout area on the short edges.
            lp.layoutInDisplayCutoutMode = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // AnimatedDialog sets the animations to none once the window gains focus, so this style
        // shapes only the transition until then.
        window.setWindowAnimations(com.lorlatra.common.baseview.R.style.DBTPageNoQuitAnimation);
        // Writes the changed width, height and cutout mode back to the window.
        window.setAttributes(lp);
        // 注入自定义内容视图
        View contentView = buildContentView(activity);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        dialog.setCancelable(isCancelable());
        // 设置完全透明背景
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Applied once here; ImmersiveDialog applies the same flags again on each focus gain,
        // since the system can reset them.
        applyImmersiveFlags(decorView);
    }

    // ===================== 沉浸式系统 UI 设置 =====================
    private void applyImmersiveFlags(View decorView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    // ===================== 对外统一控制：显隐 =====================
    public void showDialog() {
        // The isShowing check makes repeated calls harmless.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    // ===================== 子类必须实现的内容创建 =====================

    /**
     * 由子类创建并返回内容视图（可使用布局资源、自定义 View 等）
     *
     * @param context 用于 inflate 或构造 View 的上下文
     * @return 根内容 View（会被设置到 Dialog 中）
     */
    public abstract View createContentView(Context context);

    /**
     * 仅在 {@link #shouldFillScreen()} 返回 false 时由构造方法调用
     */
    protected abstract DialogWindow createDialog();

// ===================== 默认/可覆写的策略 =====================

    /**
     * 返回用于构建/展示对话框的 Activity（可能为 null）
     */
    protected Activity getActivity() {
        // activityRef is set in the constructor, so null here means the activity has been
        // collected.
        return activityRef != null ? activityRef.get() : null;
    }

    /** The context the dialog's views are made in: its activity. */
    protected Context getHostContext() {
        // Null once the activity is gone.
        return getActivity();
    }

    /**
     * Indirection that subclasses can override to wrap or replace the content from
     * createContentView.
     */
    protected View buildContentView(Context context) {
        return createContentView(context);
    }

    /**
     * 是否让对话框内容强制铺满屏幕（全屏拉伸），默认 true
     */
    protected boolean shouldFillScreen() {
        return true;
    }

    /**
     * 点击外部是否可关闭，默认 false
     */
    protected boolean isCanceledOnTouchOutside() {
        return false;
    }

    /**
     * 是否可通过 Back 返回取消，默认 false
     */
    protected boolean isCancelable() {
        return false;
    }

    /**
     * 设置对话框关闭事件回调
     */
    public void setOnDismissListener(final DismissCallback callback) {
        // The listener reads this field when the dismiss happens, so calling again replaces the
        // previous callback.
        this.dismissCallback = callback;
        // 仅负责在系统认为对话框真正隐藏后，向外回调
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissCallback.onDismiss();
            }
        });
    }
}
