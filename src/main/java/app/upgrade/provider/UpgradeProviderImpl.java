/*
 * Coordinates the splash-screen update check with the request to show the upgrade dialog, which
 * may arrive in either order. onWelcomeLoadConfig records the outcome in updateConfigState, and
 * showUpgradeDialog stores the caller's callback. Whichever comes second runs the update flow, or
 * releases the callback at once when there is no update. haveShowDialog keeps the flow to a single
 * run, and the callback is invoked at most once, either after the user confirms the flow or
 * directly.
 */
package app.upgrade.provider;

import android.text.TextUtils;

import com.weltaria.common.online.OnlineParamManager;
import com.weltaria.common.utils.LogUtil;
import com.weltaria.common.utils.RegionUtil;
import com.weltaria.route.upgrade.IUpgradeCallBack;
import com.weltaria.route.upgrade.UpgradeProvider;

import app.update.callback.ConfirmCallback;
import app.update.callback.ResultCallback;
import app.update.core.UpdateManager;
import app.update.stats.UpdateSpUtil;

public class UpgradeProviderImpl implements UpgradeProvider {
    private UpdateManager configChecker;
    private boolean haveShowDialog;
    private IUpgradeCallBack configCallBack;
    //弹窗未弹：-1未拉取配置  0-未弹出 1-弹出弹窗
    private int updateConfigState = -1;

    private void invokeDialogCallback() {
        if (configCallBack != null) {
            configCallBack.showDialogCallback();
            // Clearing the field makes a second call do nothing.
            configCallBack = null;
        }
    }

    private boolean isUpgradeSwitchedOff() {
        String doConfigSwitch = OnlineParamManager.getParam("DoConfigSwitch");
        // Only the exact value 0 switches upgrades off; a missing or different value leaves them
        // on.
        if (!TextUtils.isEmpty(doConfigSwitch) && TextUtils.equals("0", doConfigSwitch)) {
            LogUtil.log("Update-UpgradeProviderImpl", "配置了关闭升级的在线参数 ");
            updateConfigState = 0;
            return true;
        } else {
            return false;
        }
    }

    private void tryShowUpgradeDialog() {
        LogUtil.debug("Update-UpgradeProviderImpl","tryShowUpgradeDialog mConfigCallback : " + configCallBack
                + ", haveShowUpgradeDialog :" + haveShowDialog);
        // Without a stored callback, the result just waits in updateConfigState for
        // showUpgradeDialog to pick it up.
        if (!haveShowDialog && (configCallBack != null)) {
            haveShowDialog = true;
            if (updateConfigState == 1) {
                configChecker.runUpdateFlow(new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        invokeDialogCallback();
                    }
                });
            }else {
                invokeDialogCallback();
            }
        }
    }

    private boolean skipUpdateCheckOnSplash() {
        boolean chineseRegion = RegionUtil.isChineseRegion();
        // Outside the Chinese region the splash check is skipped and the state is set to 0, so a
        // later showUpgradeDialog releases its callback at once.
        if (!chineseRegion) {
            updateConfigState = 0;
            LogUtil.log("Update-UpgradeProviderImpl", "开屏页不需要检查更新...是否国内地区>" + chineseRegion);
            return true;
        }
        return false;
    }

    @Override
    public void onWelcomeLoadConfig() {
        if (isUpgradeSwitchedOff()) {
            return;
        }
        if (skipUpdateCheckOnSplash()) {
            return;
        }
        // A finished install is detected and reported before the new check, so the old update's
        // stored state is cleared first.
        UpdateSpUtil.checkNewVersionInstalled();
        if (configChecker == null) {
            configChecker = new UpdateManager();
        }
        configChecker.checkUpdate(new ResultCallback() {
            @Override
            public void onResult(boolean show) {
                LogUtil.log("Update-UpgradeProviderImpl", "检查更新回调..> " + show);
                updateConfigState = show ? 1 : 0;
                tryShowUpgradeDialog();
            }
        });
    }

    @Override
    public void showUpgradeDialog(IUpgradeCallBack callback) {
        LogUtil.log("Update-UpgradeProviderImpl", "showUpgradeDialog() haveShowUpgradeDialog :" + haveShowDialog
                + ", updateConfigState = " +updateConfigState);
        configCallBack = callback;
        if (haveShowDialog) {
            // The flow already ran, so the new callback is released straight away.
            invokeDialogCallback();
            return;
        }
        if (updateConfigState == 0) {
            invokeDialogCallback();
            haveShowDialog =true;
        } else if (updateConfigState == 1) {
            haveShowDialog =true;
            // configChecker exists here because state 1 is only set in the result callback of
            // checkUpdate.
            configChecker.runUpdateFlow(new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    invokeDialogCallback();
                }
            });
        } else {
            // The callback stays stored, and tryShowUpgradeDialog uses it when the check result
            // arrives.
            LogUtil.log("Update-UpgradeProviderImpl", "升级配置还未拉取到");
        }
    }

}
