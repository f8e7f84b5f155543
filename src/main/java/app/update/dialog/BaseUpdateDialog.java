/*
 * Common base for update dialogs: it casts the update data to UpdateAppBean, fills content during
 * construction, and leaves view binding, content filling and the downloading layout to subclasses.
 * startUpdate installs when the downloaded package passes the MD5 check and downloads otherwise.
 * Both paths notify the optional UpdateDialogListener and, when their flag is set, report a click
 * statistic. Back and outside touches cancel the dialog only when there is no update data, and
 * dismissing it fires onDismissed unless handedOff is set.
 */
package app.update.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import app.update.stats.UpdateStatistics;
import app.update.stats.UpdateUtils;

import com.weltaria.common.utils.ToastUtil;
import com.tallara.appupdate.data.UpdateApp;
import com.tallara.appupdate.data.UpdateAppBean;
import com.tallara.update.R;

public abstract class BaseUpdateDialog extends UpdateDialogBase implements View.OnClickListener
{
    protected UpdateDialogListener updateListener;
    protected boolean downloading = false;
    // set once another dialog has taken over the listener, so dismissing this one does not notify it
    protected boolean handedOff = false;
    protected UpdateAppBean updateAppBean;

    public BaseUpdateDialog(Activity activity, UpdateApp updateApp)
    {
        super(activity, updateApp);
        updateAppBean = (UpdateAppBean) updateApp;
        // fillContent runs inside this constructor, before any subclass constructor body or field
        // initializer, so overrides can rely only on state set up by the superclass call.
        fillContent();
        refreshCancelOptions();
        setDismissListener(new UpdateDialogBase.DismissListener()
        {
            @Override
            public void viewDismiss()
            {
                if (updateListener != null && !handedOff)
                {
                    updateListener.onDismissed();
                }
            }
        });
    }

    private boolean isUpdateInfoNull()
    {
        return updateAppBean == null;
    }

    /**
     * Returns this so the call can chain after the constructor; the bundle goes to restoreState,
     * which does nothing here unless a subclass overrides it.
     */
    public BaseUpdateDialog withBundle(Bundle bundle)
    {
        restoreState(bundle);
        return this;
    }

    @Override
    protected void onViewCreated(View view)
    {
        super.onViewCreated(view);
        bindViews(view);
    }

    @Override
    protected boolean isCancelable()
    {
        return isUpdateInfoNull();
    }

    public void startInstall(boolean flag)
    {
        if (updateListener != null)
        {
            updateListener.onInstallStart(updateAppBean);
        }
        if (flag)
        {
            UpdateStatistics.reportClickInstall();
        }
        // A force update skips the dismiss, so the dialog stays on screen after install starts.
        if (!updateAppBean.isForceUpdate())
        {
            dismiss();
        }
    }

    public void startDownload(boolean flag)
    {
        // Without a network the method only shows a toast and returns, with no listener call, no
        // statistic and no layout change.
        if (!UpdateUtils.isNetworkAvailable())
        {
            ToastUtil.getInstance().showToast(activityRef.get().getString(R.string.please_check_network));
            return;
        }
        if (updateListener != null)
        {
            updateListener.onDownloadStarted();
        }
        if (flag)
        {
            UpdateStatistics.reportClickDownload();
        }
        showDownloadingState();
    }

    void setClickListeners(View... views)
    {
        for (View view : views)
        {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
    }

    @Override
    protected boolean isCanceledOnTouchOutside()
    {
        return isUpdateInfoNull();
    }

    public void setUpdateDismissListener(@Nullable UpdateDialogListener listener)
    {
        updateListener = listener;
    }

    void startUpdate(boolean flag)
    {
        if (UpdateUtils.isApkMd5Valid(updateAppBean))
        {
            startInstall(flag);
        }
        else
        {
            startDownload(flag);
        }
    }

    abstract void showDownloadingState();

    protected void restoreState(Bundle bundle)
    {
    }

    protected abstract void bindViews(View view);

    protected abstract void fillContent();

    public interface UpdateDialogListener {
        void onDismissed();

        void onDownloadCancelled();

        void onDownloadStarted();

        void onInstallStart(UpdateApp updateApp);
    }
}
