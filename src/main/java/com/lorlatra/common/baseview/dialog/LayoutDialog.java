package com.lorlatra.common.baseview.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

/**
 * 布局型对话框基类：
 * <ul>
 *   <li>子类通过 {@link #getLayoutId()} 指定内容布局</li>
 *   <li>子类通过 {@link #onContentViewCreated(View)} 绑定控件/事件</li>
 *   <li>对外可调用 {@link #showDialog()} / {@link #dismissDialog()} 来控制对话框显示</li>
 *   <li>对话框被关闭时会回调 {@link ItemCallback#viewDismiss()}</li>
 * </ul>
 */
public abstract class LayoutDialog extends BaseActivityDialog {

    /**
     * 与对话框交互事件回调
     */
    public interface ItemCallback {
        /**
         * 条目点击回调
         *
         * @param id       被点击控件的 view id
         * @param position 可选位置（如列表项索引）
         * @return true 表示处理后关闭对话框
         */
        boolean itemClick(int id, int position);

        /**
         * 对话框关闭时回调
         */
        void viewDismiss();
    }

    protected ItemCallback callback;

    /**
     * context must be an Activity or the cast throws. callback must be non-null, because the
     * dismiss listener and handleItemClick call it without a check.
     */
    public LayoutDialog(Context context, ItemCallback callback) {
        super((Activity) context);
        this.callback = callback;
        setOnDismissListener(new DismissCallback() {
            @Override
            public void onDismiss() {
                LayoutDialog.this.callback.viewDismiss();
            }
        });
    }

    /**
     * 获取内容布局 ID
     */
    protected abstract int getLayoutId();

    @Override
    public View createContentView(Context context) {
        // This runs inside the BaseActivityDialog constructor, before callback and any subclass
        // fields are assigned. onContentViewCreated must not rely on them.
        View contentView = inflateLayout(context, getLayoutId());
        onContentViewCreated(contentView);
        return contentView;
    }

    /**
     * 内容 View 已创建/inflate 完成时回调，可在此绑定控件与监听
     */
    protected void onContentViewCreated(View contentView) {

    }

    private View inflateLayout(Context context, int layoutId) {
        // With a null root, the layout_ attributes on the layout's root element are not applied.
        return View.inflate(context, layoutId, null);
    }

    /**
     * 子类可以在此方法中处理条目点击逻辑
     */
    protected void handleItemClick(View clickView, int position) {
        // Only a true result closes the dialog; its dismiss listener tells the callback.
        if (callback.itemClick(clickView.getId(), position)) {
            dismissDialog();
        }
    }

    /**
     * 便捷方法：是否为竖屏
     */
    protected boolean isPortrait() {
        return getOrientation() == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 读取当前 Activity 的屏幕方向；若无 Activity 则默认竖屏
     */
    protected int getOrientation() {
        // The Activity is held weakly; once it has been collected this falls back to portrait.
        return getActivity() == null ? Configuration.ORIENTATION_PORTRAIT : getActivity().getResources().getConfiguration().orientation;
    }

}
