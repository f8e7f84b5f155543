/*
 * Second-confirmation update dialog that picks a layout from the alert style and fills its title,
 * body and two buttons from the alert style and the force-update flag. It also handles the button
 * clicks. The right button starts the update, and the left one either hides the prompt for today
 * or exits the app, depending on the constraint value. The downloading state changes nothing on
 * screen.
 */
package app.update.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weltaria.common.UserAppHelper;
import com.tallara.appupdate.data.UpdateApp;
import com.tallara.appupdate.data.UpdateAppBean;
import com.tallara.update.R;

import app.update.stats.UpdateSpUtil;
import app.update.stats.UpdateStatistics;

public class DoubleCheckDialog extends BaseUpdateDialog {

    private TextView contentText, titleText;

    private Button btnRight, btnLeft;

    public DoubleCheckDialog(Activity activity, UpdateApp updateInfo) {
        super(activity, updateInfo);
    }

    @Override
    protected void restoreState(Bundle state) {
        super.restoreState(state);
    }

    @Override
    protected int getLayoutRes(UpdateApp updateAppBean) {
        // Uses the same style-to-layout mapping as the banner variant: only alert style 1 gets the
        // style-one layout, and a null bean or info gets the default.
        UpdateAppBean appBean = (UpdateAppBean) updateAppBean;
        if (appBean == null || appBean.getInfo() == null) {
            return R.layout.do_config_double_check_style_default;
        }
        if (1 == appBean.getInfo().getAlert_style()) {
            return R.layout.do_config_double_check_style_one;
        }
        return R.layout.do_config_double_check_style_default;
    }

    @Override
    protected void bindViews(View view) {
        contentText = view.findViewById(R.id.tv_update_dialog_content_brief);
        titleText = view.findViewById(R.id.tv_update_dialog_title);
        btnRight = view.findViewById(R.id.bt_right);
        btnLeft = view.findViewById(R.id.bt_left);
    }

    @Override
    protected void fillContent() {
        if (updateAppBean == null || updateAppBean.getInfo() == null) {
            // Listeners are attached even without info, so both buttons still respond and show the
            // layout's default texts.
            setClickListeners(btnRight, btnLeft);
            return;
        }
        // alert_style 0 takes the first branch, and any other value takes the second.
        // getControl() is dereferenced, so it must be non-null whenever info is present.
        int alertStyle = updateAppBean.getInfo().getAlert_style();
        int force = updateAppBean.getControl().isForce_update();
        // For example, style 0 with force 0 shows the old title, brief 02 and a red exit-game left
        // button. Style 2 with force 0 shows the force title, brief 02 and a plain exit-game
        // button. Any nonzero force shows brief 01 and not-remind-today, whatever the style.
        if (alertStyle == 0) {
            if (force == 0) {
                titleText.setText(R.string.update_dialog_title_text_old);
                contentText.setText(R.string.update_dialog_content_brief_02);
                btnLeft.setBackgroundResource(R.drawable.do_config_app_update_bt_red);
                btnLeft.setText(R.string.exit_game);
                btnLeft.setTextColor(activityRef.get().getResources().getColor(R.color.update_app_update_bt_color_red));
                btnRight.setText(R.string.install_update);
            } else {
                titleText.setText(R.string.update_dialog_title_text_force);
                contentText.setText(R.string.update_dialog_content_brief_01);
                btnLeft.setText(R.string.not_remind_today);
                btnRight.setText(R.string.install_update);
            }
        } else {
            if (force == 0) {
                titleText.setText(R.string.update_dialog_title_text_force);
                contentText.setText(R.string.update_dialog_content_brief_02);
                btnLeft.setText(R.string.exit_game);
                btnRight.setText(R.string.install_update);
            } else {
                titleText.setText(R.string.update_dialog_title_text_force);
                contentText.setText(R.string.update_dialog_content_brief_01);
                btnLeft.setText(R.string.not_remind_today);
                btnRight.setText(R.string.install_update);
            }
        }
        setClickListeners(btnRight, btnLeft);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_right) {// 更新
            startUpdate(true);
        } else if (id == R.id.bt_left) {// 今日不再提醒或退出游戏
            Activity act = activityRef.get();
            // If the activity has been collected, the click is ignored before any state is saved
            // or the app exits.
            if (act == null) return;
            // The left button's action is chosen by isConstraint, while its label was chosen by
            // the force flag, so the two fields decide label and action separately. For example,
            // constraint 2 saves today's opt-out, reports it and dismisses, while a value outside
            // 0 to 2 does nothing.
            int constraint = updateAppBean.isConstraint();
            if(constraint == 1 || constraint == 2){
                UpdateSpUtil.saveTodayNotNeedShow();
                UpdateStatistics.reportClickNotRemindToday();
                dismiss();
            } else  if (constraint == 0){
                // The exit is requested and reported before the dialog is dismissed.
                UserAppHelper.getInstance().doAppExit();
                UpdateStatistics.reportClickExitGame();
                dismiss();
            }
        }
    }

    @Override
    void showDownloadingState() {

    }
}
