/*
 * Runs the app's login flow as a single shared instance. login picks one path from appLoginType:
 * an immediate tourist result, a third-party SDK login through PayManagerCom, or a selector dialog
 * whose buttons launch a per-channel login screen. Channel outcomes come back through doFinish and
 * onServerLoginSuccess, and notifyCallbacks answers every queued LoginCallback once before
 * clearing the queue. The static channelKey ties these steps together and decides the user type,
 * the statistics names and where activity results go. Users are kept encrypted in shared
 * preferences under two keys: the local tourist user and the current logged-in user.
 */
package com.tallara.dbtlogin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weltaria.ad.AdsContantReader;
import com.weltaria.common.AppConfigReader;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.login.AppInfoBean;
import com.weltaria.common.login.LoginCallback;
import com.weltaria.common.login.LoginConfig;
import com.weltaria.common.login.UserInfo;
import com.weltaria.common.privacy.PrivacyPageUtils;
import com.weltaria.common.utils.CryptoUtil;
import com.weltaria.common.utils.DeviceUtil;
import com.weltaria.common.utils.MessageUtils;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.StatisticUtils;
import com.weltaria.common.utils.ToastUtil;
import com.weltaria.common.utils.LogUtil;
import com.weltaria.pay.PayManagerCom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DBTLoginUtil {
    /**
     * When false, showResult closes the dialog instead of showing the success or failure panel.
     */
    private static boolean resultEnabled = true;
    /**
     * Gates logDebug and logError; when false nothing is written to logcat.
     */
    public static boolean debugMode = true;
    private static volatile DBTLoginUtil instance;
    /**
     * Callers waiting for the outcome of the login in progress; notifyCallbacks answers each one
     * once and then clears the list. addCallback creates it lazily, so it is null until the first
     * queued request.
     */
    private List<LoginCallback> pendingCallbacks;
    private LoginCallback loginCallback;
    private LoginConfig loginConfig;
    /**
     * Full-screen view that swallows touches during a forced third-party login; it is non-null
     * while attached, which also stops reLoginThirdSdk from adding a second one.
     */
    private View maskView = null;
    /**
     * Only login sets this; showResult and getLocalUserId read it, so without an earlier login
     * showResult does nothing.
     */
    private Activity activity;

    /**
     * The current selector dialog; showLoginDialog replaces it, and the progress and result panels
     * are switched on inside it.
     */
    private Dialog loginDialog;
    private static String LOG_TAG = "DBTLogin";
    /**
     * In-memory copy of the stored local user, filled by getUserInfo and generateTourist and
     * written back by saveLocalUserInfo.
     */
    private static UserInfo localUserInfo;
    /**
     * Failure alert for a forced third-party login; ThirdLoginCallback creates it, and both it and
     * reLoginThirdSdk dismiss a showing one before going on.
     */
    AlertDialog alertDialog;
    /**
     * Key of the channel whose login is in progress; being static, it is shared even though it is
     * written through this. Empty means no channel, as after reLoginThirdSdk, and
     * onServerLoginSuccess then types the user as SDK.
     */
    static String channelKey="";



    /**
     * Private so that instances come only from getInstance.
     */
    private DBTLoginUtil() {
    }

    /**
     * Dismisses only when a dialog exists and is showing, so it may be called when no dialog is
     * up.
     */
    private void dismissLoginDialog() {
        DBTLoginUtil.logDebug("dismissDialog");
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }

    static void logError(String log) {
        if (debugMode) {
            Log.e(LOG_TAG, log);
        }
    }

    public static void logDebug(String log) {
        if (DBTLoginUtil.debugMode) {
            Log.d(LOG_TAG, log);
        }
    }

    /**
     * Returns the shared instance and creates it on the first call.
     */
    public static DBTLoginUtil getInstance() {
        if (instance == null) {
            synchronized (DBTLoginUtil.class) {
                instance = new DBTLoginUtil();
            }
        }
        return instance;
    }

    /**
     * Queues a caller for the next notifyCallbacks; a callback queued twice is answered twice.
     */
    private void addCallback(LoginCallback callback) {
        if (pendingCallbacks == null) {
            pendingCallbacks = new ArrayList<>();
        }
        pendingCallbacks.add(callback);
    }

    /**
     * Builds and shows the channel selector. Every view and resource is looked up by name through
     * getIdentifier, so the host app must supply layout_dbtlogin_selector and its ids; a missing
     * id gives 0, and findViewById then returns null. appLoginType is read as a set of digit
     * flags: "0" tourist, "3" qq, "4" wx, "5" line, "6" facebook, "7" google. Channel buttons act
     * only after the agreement box is ticked.
     */
    private void showLoginDialog(final Context context, int uiType, final String appLoginType, final LoginCallback callback) {
        logDebug("showLoginDialog");
        // Queued before the dialog is built, so the close button and any later channel result
        // reach this caller.
        addCallback(callback);
        // Replaces an earlier selector rather than stacking a second one on top.
        if (this.loginDialog != null) {
            this.loginDialog.dismiss();
        }
        int dialogStyle = context.getResources().getIdentifier("dbtlogin_dialog_style", "style", context.getPackageName());
        this.loginDialog = new Dialog(context, dialogStyle);
        // Back press and outside touches cannot close it, so the close button is the only way out,
        // and that button always notifies the pending callbacks.
        this.loginDialog.setCancelable(false);
        this.loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int layoutRes = context.getResources().getIdentifier("layout_dbtlogin_selector", "layout", context.getPackageName());
        this.loginDialog.setContentView(layoutRes);
        Window window = this.loginDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        window.getAttributes();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(0);
        // Hides the status and navigation bars; sticky immersive mode lets them reappear briefly
        // on a swipe and then hide again.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        int touristId = context.getResources().getIdentifier("dbtlogin_tourist", "id", context.getPackageName());
        int qqId = context.getResources().getIdentifier("dbtlogin_qq", "id", context.getPackageName());
        int wechatId = context.getResources().getIdentifier("dbtlogin_wechat", "id", context.getPackageName());
        int facebookId = context.getResources().getIdentifier("dbtlogin_facebook", "id", context.getPackageName());
        int googleId = context.getResources().getIdentifier("dbtlogin_google", "id", context.getPackageName());
        int lineId = context.getResources().getIdentifier("dbtlogin_line", "id", context.getPackageName());
        int qqGapId = context.getResources().getIdentifier("gap_qq", "id", context.getPackageName());
        int wechatGapId = context.getResources().getIdentifier("gap_wechat", "id", context.getPackageName());
        int facebookGapId = context.getResources().getIdentifier("gap_facebook", "id", context.getPackageName());
        int googleGapId = context.getResources().getIdentifier("gap_google", "id", context.getPackageName());
        int lineGapId = context.getResources().getIdentifier("gap_line", "id", context.getPackageName());
        int qqView = context.getResources().getIdentifier("dbtlogin_qq_view", "id", context.getPackageName());
        int wechatView = context.getResources().getIdentifier("dbtlogin_wechat_view", "id", context.getPackageName());
        int facebookView = context.getResources().getIdentifier("dbtlogin_facebook_view", "id", context.getPackageName());
        int googleView = context.getResources().getIdentifier("dbtlogin_google_view", "id", context.getPackageName());
        int lineView = context.getResources().getIdentifier("dbtlogin_line_view", "id", context.getPackageName());
        int titleId = context.getResources().getIdentifier("dbtlogin_title", "id", context.getPackageName());
        int closeId = context.getResources().getIdentifier("dbtlogin_close", "id", context.getPackageName());
        int checkboxId = context.getResources().getIdentifier("dbtlogin_checkbox_iv", "id", context.getPackageName());
        int protocolYsId = context.getResources().getIdentifier("dbtlogin_yszc_tv", "id", context.getPackageName());
        int protocolYhId = context.getResources().getIdentifier("dbtlogin_yhxy_tv", "id", context.getPackageName());
        int layoutAgreement = context.getResources().getIdentifier("dbtlogin_agreement", "id", context.getPackageName());
        int agreeViewId = context.getResources().getIdentifier("dbtlogin_agree_view", "id", context.getPackageName());
        context.getResources().getIdentifier("dtblogin_fast_login", "string", context.getPackageName());
        int changeStringId = context.getResources().getIdentifier("dtblogin_exchange_account", "string", context.getPackageName());
        final int cancelStringId = context.getResources().getIdentifier("com_login_cancel", "string", context.getPackageName());
        final int agreeStringId = context.getResources().getIdentifier("com_login_agree", "string", context.getPackageName());

        // One-element array so that the anonymous listeners below can share and change the
        // agreement state.
        final boolean[] checked = {false};
        // AppLocation 1 hides the agreement row and ticks the box in advance, so every channel
        // button works straight away.
        boolean applocation = AppConfigReader.getInt("AppLocation", 0) == 1;

        if (applocation) {
            this.loginDialog.findViewById(layoutAgreement).setVisibility(View.GONE);
        } else {
            this.loginDialog.findViewById(layoutAgreement).setVisibility(View.VISIBLE);
        }

        // Flags are tested with contains, so for example "036" shows tourist, qq and facebook and
        // hides the rest; each channel shows or hides its button, gap and clickable view together.
        if (appLoginType.contains("0")) {
            this.loginDialog.findViewById(touristId).setVisibility(View.VISIBLE);
        } else {
            this.loginDialog.findViewById(touristId).setVisibility(View.GONE);
        }
        if (appLoginType.contains("3")) {
            this.loginDialog.findViewById(qqId).setVisibility(View.VISIBLE);
            this.loginDialog.findViewById(qqGapId).setVisibility(View.VISIBLE);
            this.loginDialog.findViewById(qqView).setVisibility(View.VISIBLE);
        } else {
            this.loginDialog.findViewById(qqId).setVisibility(View.GONE);
            this.loginDialog.findViewById(qqGapId).setVisibility(View.GONE);
            this.loginDialog.findViewById(qqView).setVisibility(View.GONE);
        }

        if (appLoginType.contains("4")) {
            this.loginDialog.findViewById(wechatId).setVisibility(View.VISIBLE);
            this.loginDialog.findViewById(wechatGapId).setVisibility(View.VISIBLE);
            this.loginDialog.findViewById(wechatView).setVisibility(View.VISIBLE);
        } else {
            this.loginDialog.findViewById(wechatId).setVisibility(View.GONE);
            this.loginDialog.findViewById(wechatGapId).setVisibility(View.GONE);
            this.loginDialog.findViewById(wechatView).setVisibility(View.GONE);
        }

        if (appLoginType.contains("6")) {
            this.loginDialog.findViewById(facebookId).setVisibility(View.VISIBLE);
            this.loginDialog.findViewById(facebookGapId).setVisibility(View.VISIBLE);
            this.loginDialog.findViewById(facebookView).setVisibility(View.VISIBLE);
        } else {
            this.loginDialog.findViewById(facebookId).setVisibility(View.GONE);
            this.loginDialog.findViewById(facebookGapId).setVisibility(View.GONE);
            this.loginDialog.findViewById(facebookView).setVisibility(View.GONE);
        }

        if (appLoginType.contains("5")) {
            this.loginDialog.findViewById(lineId).setVisibility(View.VISIBLE);
            this.loginDialog.findViewById(lineGapId).setVisibility(View.VISIBLE);
            this.loginDialog.findViewById(lineView).setVisibility(View.VISIBLE);
        } else {
            this.loginDialog.findViewById(lineId).setVisibility(View.GONE);
            this.loginDialog.findViewById(lineGapId).setVisibility(View.GONE);
            this.loginDialog.findViewById(lineView).setVisibility(View.GONE);
        }

        if (appLoginType.contains("7")) {
            this.loginDialog.findViewById(googleId).setVisibility(View.VISIBLE);
            this.loginDialog.findViewById(googleGapId).setVisibility(View.VISIBLE);
            this.loginDialog.findViewById(googleView).setVisibility(View.VISIBLE);
        } else {
            this.loginDialog.findViewById(googleId).setVisibility(View.GONE);
            this.loginDialog.findViewById(googleGapId).setVisibility(View.GONE);
            this.loginDialog.findViewById(googleView).setVisibility(View.GONE);
        }


        // uiType 0 is the account-switch mode: the title changes and the tourist entry becomes
        // INVISIBLE, keeping its layout space but taking no clicks.
        if (uiType == 0) {
            ((TextView) this.loginDialog.findViewById(titleId)).setText(context.getString(changeStringId));
            this.loginDialog.findViewById(touristId).setVisibility(View.INVISIBLE);
            // Switching account: sign out of the previously used channel first
            try {
                // A fresh channel instance is created only to log out. Any exception, including
                // one from a null getChannel result, is ignored so that the dialog still opens.
                if (!channelKey.equals("")) {
                    getChannel(channelKey).logout((Activity) context);
                }
            } catch (Exception e) {
            }
        }

        CheckBox checkBox = (CheckBox) this.loginDialog.findViewById(checkboxId);
        if (applocation) {
            checkBox.setChecked(true);
            checked[0] = true;
        } else {
            checkBox.setChecked(checked[0]);
        }

        // Keeps checked[0] equal to the box, so taps on the box itself and on the agree row stay
        // in step.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checked[0] = isChecked;
            }
        });
        // The whole agree row toggles the box, and the change listener above then updates
        // checked[0].
        this.loginDialog.findViewById(agreeViewId).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                logDebug("onClick");
                checkBox.setChecked(!checked[0]);
            }
        });
        // Fails every pending callback with code 0 and the cancel string, then shows the failure
        // panel, which appears only if login has set the activity field.
        this.loginDialog.findViewById(closeId).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                StatisticUtils.onEvent("DBTJHLogin", "dlg_cancel");
                StatisticUtils.onNewEvent("dbt_jh_login_dlg_cancle");

                DBTLoginUtil.this.notifyCallbacks(false, 0, context.getString(cancelStringId), null);
                DBTLoginUtil.this.showFailureResult();
                DBTLoginUtil.this.loginDialog.findViewById(layoutAgreement).setVisibility(View.INVISIBLE);
                DBTLoginUtil.this.loginDialog.findViewById(touristId).setVisibility(View.GONE);
            }
        });

        // Each channel button starts its login only once the agreement is ticked; otherwise it
        // shows the agree-first toast and leaves the dialog as it is.
        this.loginDialog.findViewById(qqView).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (checked[0]) {
                    DBTLoginUtil.this.loginDialog.findViewById(layoutAgreement).setVisibility(View.INVISIBLE);
                    DBTLoginUtil.this.loginDialog.findViewById(touristId).setVisibility(View.GONE);
                    // The key passed here is what onServerLoginSuccess later maps to a user type,
                    // for example "qq" to QQ.
                    DBTLoginUtil.this.launchLogin((Activity) context, "qq");
                } else {
                    ToastUtil.getInstance().showToast(context, context.getString(agreeStringId));
                }
            }
        });
        this.loginDialog.findViewById(wechatView).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (checked[0]) {
                    DBTLoginUtil.this.loginDialog.findViewById(layoutAgreement).setVisibility(View.INVISIBLE);
                    DBTLoginUtil.this.loginDialog.findViewById(touristId).setVisibility(View.GONE);
                    DBTLoginUtil.this.launchLogin((Activity) context, "wx");
                } else {
                    ToastUtil.getInstance().showToast(context, context.getString(agreeStringId));
                }
            }
        });
        this.loginDialog.findViewById(facebookView).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (checked[0]) {
                    DBTLoginUtil.this.loginDialog.findViewById(layoutAgreement).setVisibility(View.INVISIBLE);
                    DBTLoginUtil.this.loginDialog.findViewById(touristId).setVisibility(View.GONE);
                    DBTLoginUtil.this.launchLogin((Activity) context, "facebook");
                } else {
                    ToastUtil.getInstance().showToast(context, context.getString(agreeStringId));
                }
            }
        });

        this.loginDialog.findViewById(googleView).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (checked[0]) {
                    DBTLoginUtil.this.loginDialog.findViewById(layoutAgreement).setVisibility(View.INVISIBLE);
                    DBTLoginUtil.this.loginDialog.findViewById(touristId).setVisibility(View.GONE);
                    DBTLoginUtil.this.launchLogin((Activity) context, "google");
                } else {
                    ToastUtil.getInstance().showToast(context, context.getString(agreeStringId));
                }
            }
        });
        this.loginDialog.findViewById(lineView).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (checked[0]) {
                    DBTLoginUtil.this.loginDialog.findViewById(layoutAgreement).setVisibility(View.INVISIBLE);
                    DBTLoginUtil.this.loginDialog.findViewById(touristId).setVisibility(View.GONE);
                    DBTLoginUtil.this.launchLogin((Activity) context, "line");
                } else {
                    ToastUtil.getInstance().showToast(context, context.getString(agreeStringId));
                }
            }
        });
        // Answers only this caller, with a tourist built from the stored local user id, without
        // going through notifyCallbacks; other queued callers keep waiting.
        this.loginDialog.findViewById(touristId).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (checked[0]) {
                    DBTLoginUtil.this.loginDialog.findViewById(layoutAgreement).setVisibility(View.INVISIBLE);
                    DBTLoginUtil.this.loginDialog.findViewById(touristId).setVisibility(View.GONE);
                    StatisticUtils.onEvent("DBTJHLogin", "tourist_start");
                    HashMap<String, Object> startEventMap = new HashMap<>();
                    startEventMap.put("name", "tourist");
                    StatisticUtils.onNewEvent("dbt_jh_login_start", startEventMap);

                    // Closed directly, with no result panel, unlike the channel paths.
                    DBTLoginUtil.this.loginDialog.dismiss();
                    UserInfo uInfo = new UserInfo();
                    // getLocalUserId reads the stored local user, creating and saving a new
                    // tourist id when none can be read.
                    uInfo.userId = DBTLoginUtil.this.getLocalUserId();
                    uInfo.nickName = "游客";
                    uInfo.userName = "游客";
                    uInfo.type = UserInfo.UserType.TOURIST;
                    // Answered here, so a later login's result does not reach it again.
                    pendingCallbacks.remove(callback);
                    if (callback != null) {
                        callback.onLoginSuccess(uInfo);
                    }
                    StatisticUtils.onEvent("DBTJHLogin", "tourist_success");
                    HashMap<String, Object> successEventMap = new HashMap<>();
                    successEventMap.put("name", "tourist");
                    StatisticUtils.onNewEvent("dbt_jh_login_success", successEventMap);
                } else {
                    ToastUtil.getInstance().showToast(context, context.getString(agreeStringId));
                }
            }
        });
        // Opens the terms page through PrivacyPageUtils; context must be an Activity for the cast
        // to succeed.
        this.loginDialog.findViewById(protocolYhId).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PrivacyPageUtils.gotoTermsServiceStatic((Activity) context);
            }
        });
        // Opens the privacy policy page; the same Activity cast applies.
        this.loginDialog.findViewById(protocolYsId).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PrivacyPageUtils.gotoPrivacyPolicyStatic((Activity) context);
            }
        });
        this.loginDialog.show();
        StatisticUtils.onEvent("DBTJHLogin", "dlg_show");
        StatisticUtils.onNewEvent("dbt_jh_login_dlg_show");
    }

    /**
     * Switches the open selector into its loading state: hides the close button so the login
     * cannot be cancelled midway, shows the progress layer and starts the animation. Does nothing
     * when no selector has been built, as with loginSpecify called on its own.
     */
    private void showProgress(Context context) {
        if (loginDialog == null) {
            return;
        }
        int layoutMask = context.getResources().getIdentifier("dbtlogin_progress_ll", "id", context.getPackageName());
        int idProgress = context.getResources().getIdentifier("dbtlogin_progress", "id", context.getPackageName());
        int closeId = context.getResources().getIdentifier("dbtlogin_close", "id", context.getPackageName());
        loginDialog.findViewById(closeId).setVisibility(View.GONE);
        loginDialog.findViewById(layoutMask).setVisibility(View.VISIBLE);
        ((DBTLoginProgressView) loginDialog.findViewById(idProgress)).startLoading();
    }

    /**
     * Only stops the animation; the progress layer's visibility is left unchanged.
     */
    private void resetProgress(Context context) {
        if (loginDialog == null) {
            return;
        }
        int idProgress = context.getResources().getIdentifier("dbtlogin_progress", "id", context.getPackageName());
        DBTLoginProgressView progressView = (DBTLoginProgressView) loginDialog.findViewById(idProgress);
        if (progressView != null) {
            progressView.stopLoading();
        }
    }

    private void showFailureResult() {
        showResult(false);
    }

    private void showSuccessResult() {
        showResult(true);
    }

    /**
     * Shows the login result in the dialog, or closes the dialog when results are disabled.
     *
     * @param result whether the login succeeded
     */
    private void showResult(boolean result) {
        // Without the activity field, which only login sets, or without a dialog, nothing is shown
        // and the progress keeps running.
        if (activity == null) {
            return;
        }
        if (loginDialog == null) {
            return;
        }
        // Progress is stopped in every remaining case, before the result is either shown or
        // skipped.
        resetProgress(activity);
        if (!resultEnabled) {
            dismissLoginDialog();
            return;
        }
        int resultLl = activity.getResources().getIdentifier("dbtlogin_result_ll", "id", activity.getPackageName());
        int resultIv = activity.getResources().getIdentifier("dbtlogin_result_iv", "id", activity.getPackageName());
        int resultTv = activity.getResources().getIdentifier("dbtlogin_result_tv", "id", activity.getPackageName());
        int confirm = activity.getResources().getIdentifier("dbtlogin_confirm", "id", activity.getPackageName());

        int succDrawable = activity.getResources().getIdentifier("dbtlogin_result_success", "drawable", activity.getPackageName());
        int failDrawable = activity.getResources().getIdentifier("dbtlogin_result_fail", "drawable", activity.getPackageName());

        int succString = activity.getResources().getIdentifier("dbtlogin_result_success", "string", activity.getPackageName());
        int failString = activity.getResources().getIdentifier("dbtlogin_result_fail", "string", activity.getPackageName());

        // The same panel serves both outcomes; only the image and text resources differ.
        loginDialog.findViewById(resultLl).setVisibility(View.VISIBLE);
        if (result) {
            ((ImageView) loginDialog.findViewById(resultIv)).setImageResource(succDrawable);
            ((TextView) loginDialog.findViewById(resultTv)).setText(succString);
        } else {
            ((ImageView) loginDialog.findViewById(resultIv)).setImageResource(failDrawable);
            ((TextView) loginDialog.findViewById(resultTv)).setText(failString);
        }
        loginDialog.findViewById(resultIv).setVisibility(View.VISIBLE);
        loginDialog.findViewById(resultTv).setVisibility(View.VISIBLE);

        // After a result is shown, the dialog stays open until the user presses confirm.
        loginDialog.findViewById(confirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DBTLoginUtil.this.dismissLoginDialog();
            }
        });
    }

    /**
     * Records the channel, shows progress and starts that channel's login screen, passing its
     * config from loginConfig as JSON under DBTLoginActivity.LOGIN. doFinish handles the outcome
     * and reads the channelKey set here.
     */
    private void launchLogin(Activity activity, String channelKey) {
        logDebug("doLogin---channel:" + channelKey);
        // Assigns the static field, so the key stays visible to every later call until the next
        // launch or reLoginThirdSdk.
        this.channelKey = channelKey;
        showProgress(activity);

        try {
            logDebug("解析登录渠道:" + this.channelKey);

            StatisticUtils.onEvent("DBTJHLogin", this.channelKey + "_start");
            HashMap<String, Object> map = new HashMap<>();
            map.put("name", this.channelKey);
            StatisticUtils.onNewEvent("dbt_jh_login_start", map);

            // The wx channel must open the host app's own <package>.wxapi.WXEntryActivity, whose
            // name is built from the app package name; every other channel uses DBTLoginActivity.
            if (DBTLoginChannelConfig.WX.name.equals(this.channelKey)) {
                String packageName = activity.getPackageName();
                Intent wxintent = new Intent();
                wxintent.setComponent(new ComponentName(activity, packageName + ".wxapi.WXEntryActivity"));
                wxintent.putExtra(DBTLoginActivity.LOGIN, new Gson().toJson(this.loginConfig.getChannelConfig(channelKey)));
                activity.startActivity(wxintent);
            } else {
                Intent intent = new Intent(activity, DBTLoginActivity.class);
                intent.putExtra(DBTLoginActivity.LOGIN, new Gson().toJson(this.loginConfig.getChannelConfig(channelKey)));
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            logError("请检查AndroidManifest.xml中是否注册了 包名.wxapi.WXEntryActivity的类");
        }
    }

    /**
     * Creates a new tourist, makes it the in-memory local user and persists it. The id is the
     * device id, a dash and a double from 100000 up to just under 1000000: Math.random() of 0.5
     * gives (0.5*9+1)*100000 = 550000.0, so the id ends in "-550000.0".
     */
    private UserInfo generateTourist(Context context) {
        logDebug("generateTourist");
        UserInfo tourist = new UserInfo();
        tourist.userId = DeviceUtil.getDeviceId(false) + "-" + (((Math.random() * 9.0d) + 1.0d) * 100000.0d);
        tourist.nickName = "游客";
        tourist.userName = "游客";
        tourist.type = UserInfo.UserType.TOURIST;
        localUserInfo = tourist;
        saveLocalUserInfo(context);
        return tourist;
    }

    /**
     * Only logs; no setup happens here.
     */
    public void initInApplication(Context context) {
        logDebug("initInApplication");
    }

    /**
     * Reads and decrypts the stored local user. An empty entry, or any decrypt or parse failure,
     * produces a new tourist that is saved, so later calls return that same id.
     */
    public UserInfo getUserInfo(Context context) {
        logDebug("getUserInfo");
        UserInfo userInfo;
        String userInfoData = SharedPreferencesUtil.getInstance().getString("login_user_info", "");
        if (!userInfoData.equals("")) {
            try {
                userInfoData = CryptoUtil.decrypt(userInfoData, "AES_KEY_16_CHARS", "0000000000000000");
                userInfo = new Gson().fromJson(userInfoData, UserInfo.class);
                localUserInfo = userInfo;
            } catch (Exception e) {
                userInfo = generateTourist(context);
            }
        } else {
            userInfo = generateTourist(context);
        }
        return userInfo;
    }

    /**
     * A null user is stored as an encrypted empty string rather than removing the entry.
     */
    private void saveCurrentUserInfo(UserInfo uInfo) {
        logDebug("setCurrentUserInfo");
        String json = "";
        if (uInfo != null) {
            json = new Gson().toJson(uInfo);
        }
        json = CryptoUtil.encrypt(json, "AES_KEY_16_CHARS", "0000000000000000");
        SharedPreferencesUtil.getInstance().setString("login_user_info_current", json);
    }

    /**
     * Starts one channel directly, without the selector: 107 maps to "facebook", 111 to
     * "google_game_service", and 108 or any other code to "google". appInfo is not used. The
     * callback is queued and also kept in loginCallback.
     */
    public void loginSpecify(Activity activity, int loginChannel, final AppInfoBean appInfo, final LoginConfig loginConfig, final LoginCallback callback) {
        DBTLoginUtil.logDebug("loginSpecify---loginType:" + loginChannel);
        this.loginConfig = loginConfig;
        this.loginCallback = callback;
        addCallback(callback);
        String loginChannelKey = "google";
        switch (loginChannel) {
            case 107:
                loginChannelKey = "facebook";
                break;
            case 108:
                loginChannelKey = "google";
                break;
            case 111:
                loginChannelKey = "google_game_service";
                break;
        }
        this.launchLogin(activity, loginChannelKey);
    }

    /**
     * Checks the inputs and stores the activity, config and callback, then chooses by
     * appLoginType: "0" answers the callback at once with the stored tourist id, "2" goes to the
     * third-party SDK login, and any other value opens the selector with its digits as channel
     * flags. Missing inputs end in a toast and the callback is never called.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void login(final Activity activity, final int uiType, final AppInfoBean appInfoBean, final LoginConfig loginConfig, final LoginCallback loginCallback) {
        DBTLoginUtil.logDebug("login");
        if (activity == null) {
            DBTLoginUtil.logError("login context is null");
            return;
        }
        this.activity = activity;
        // The activity is stored even when the checks below return early.
        if (appInfoBean == null || loginConfig == null) {
            ToastUtil.getInstance().showToast(activity, "参数为null,请找开发检查");
            return;
        }

        final String dbtId = appInfoBean.getDbtId();
        if (dbtId.equals("")) {
            ToastUtil.getInstance().showToast(activity, "dbtId为空,请找开发检查");
            return;
        }

        final String appLoginType = loginConfig.getAppLoginType();
        if (!appLoginType.equals("2") && !appLoginType.equals("0")) {
            // Warns (without stopping) when none of the login channels is configured
            try {
                String fbAppId = "";
                String fbScheme = "";
                if (appLoginType.contains("6")) {
                    // getIdentifier returns 0 for a missing resource, and getString(0) then
                    // throws; the catch below turns that into the same warning toast.
                    int appIdResId = activity.getResources().getIdentifier("facebook_app_id", "string", activity.getPackageName());
                    int schemeResId = activity.getResources().getIdentifier("fb_login_protocol_scheme", "string", activity.getPackageName());
                    fbAppId = activity.getString(appIdResId);
                    fbScheme = activity.getString(schemeResId);
                }
                // The warning needs every channel to look unconfigured: an empty qq app id, an
                // empty wx app id or secret, facebook_app_id or fb_login_protocol_scheme empty or
                // "1", no "5" or "7" flag and no extra config. A null qq or wx config skips the
                // warning.
                if (loginConfig.getQqConfig() != null && loginConfig.getQqConfig().getAppId().equals("")
                        && loginConfig.getWxConfig() != null
                        && (loginConfig.getWxConfig().getAppId().equals("") || loginConfig.getWxConfig().getAppSecret().equals(""))
                        && (TextUtils.isEmpty(fbAppId) || "1".equals(fbAppId) || TextUtils.isEmpty(fbScheme) || "1".equals(fbScheme))
                        && !appLoginType.contains("5") && !appLoginType.contains("7") && loginConfig.getExtraConfig() == null) {
                    ToastUtil.getInstance().showToast(activity, "登录参数配置错误");
                }
            } catch (Exception e) {
                ToastUtil.getInstance().showToast(activity, "登录参数配置错误");
            }
        }

        DBTLoginUtil.logDebug("uiType:" + uiType);
        DBTLoginUtil.logDebug("appInfoBean:" + appInfoBean.toString());
        DBTLoginUtil.logDebug("appLoginType:" + appLoginType);

        this.loginConfig = loginConfig;
        this.loginCallback = loginCallback;
        // Tourist-only apps are answered directly; the callback is not queued, so notifyCallbacks
        // never reaches it.
        if ("0".equals(appLoginType)) {
            UserInfo uInfo = new UserInfo();
            uInfo.userId = getLocalUserId();
            uInfo.nickName = "游客";
            uInfo.userName = "游客";
            uInfo.type = UserInfo.UserType.TOURIST;
            if (loginCallback != null) {
                loginCallback.onLoginSuccess(uInfo);
            }
        } else {
            if ("2".equals(appLoginType)) {
                final int marketType = PayManagerCom.getInstance().getMarketType();
                // Market type 7 forces the third-party login, which blocks the screen and offers
                // retry or exit on failure.
                final boolean isForceThird = marketType == 7;
                DBTLoginUtil.logDebug("marketType:" + marketType + ",forceLogin:" + isForceThird);
                reLoginThirdSdk(activity, isForceThird, loginCallback);
            } else {          //显示dbt登录
                showLoginDialog(activity, uiType, appLoginType, loginCallback);
            }
        }
    }

    /**
     * Starts a login through PayManagerCom's third-party user login and lets ThirdLoginCallback
     * route the result. Clearing channelKey makes a success typed as SDK, with no channel
     * statistics. When forced, a touch-swallowing mask covers the activity; only a success removes
     * it, and it stays through failed retries because maskView is still set.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void reLoginThirdSdk(final Activity activity, boolean isForceThird, final LoginCallback callback) {
        channelKey = "";
        DBTLoginUtil.logDebug("reLoginThirdSDK");
        addCallback(callback);
        // A transparent view that swallows all touches until the forced login is done
        if (maskView == null && isForceThird) {
            maskView = new View(activity);
            maskView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            activity.addContentView(maskView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Closes the failure alert from an earlier forced attempt before starting again.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        PayManagerCom.getInstance().thirdUserLogin(new ThirdLoginCallback(this, isForceThird, activity, callback));
    }

    /**
     * Returns the stored local user's id, creating and saving a tourist when none can be read.
     */
    private String getLocalUserId() {
        DBTLoginUtil.logDebug("getLocalUserId");
        return getUserInfo(activity).userId;
    }

    /**
     * Returns the user saved by the last successful channel or SDK login, and falls back to the
     * local user, and so to a fresh tourist, when nothing is saved or it cannot be read.
     */
    public UserInfo getCurrentUserInfo(Context context) {
        logDebug("getCurrentUserInfo");
        UserInfo userInfo;
        String userInfoData = SharedPreferencesUtil.getInstance().getString("login_user_info_current", "");
        if (!userInfoData.equals("")) {
            try {
                userInfoData = CryptoUtil.decrypt(userInfoData, "AES_KEY_16_CHARS", "0000000000000000");
                userInfo = new Gson().fromJson(userInfoData, UserInfo.class);
            } catch (Exception e) {
                userInfo = getUserInfo(context);
            }
        } else {
            userInfo = getUserInfo(context);
        }
        return userInfo;
    }

    /**
     * context is not used; a null localUserInfo is stored as an encrypted empty string.
     */
    private void saveLocalUserInfo(Context context) {
        logDebug("setLocalUserInfo");
        String json = "";
        if (localUserInfo != null) {
            json = new Gson().toJson(localUserInfo);
        }
        json = CryptoUtil.encrypt(json, "AES_KEY_16_CHARS", "0000000000000000");
        SharedPreferencesUtil.getInstance().setString("login_user_info", json);
    }

    /**
     * Acts only for the key "01": it makes sure the local user is loaded, generating one if
     * needed, and writes it back to storage. Any other key does nothing.
     */
    public void coverUserInfo(Activity context, String channelKey) {
        logDebug("coverUserInfo");
        if (channelKey.equals("01")) {
            if (localUserInfo == null) {
                getUserInfo(context);
            }
            saveLocalUserInfo(context);
        }
    }

    /**
     * Forwards an activity result to a newly created instance of the current channel's class, not
     * to the one that started the login; with no channel in progress nothing happens.
     */
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        logDebug("DBTLoginUtil---onActivityResult---requestCode:" + requestCode + ",resultCode:" + resultCode);
        if(!channelKey.equals("")) {
            ChannelLogin channel = getChannel(channelKey);
            channel.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads dbt_force_login from online config, falling back to the DBTForceLogin ads constant
     * with default 0; only the value 1 starts a forced third-party login, and its outcome is only
     * logged.
     */
    public void forceLogin(Activity context) {
        LogUtil.log(LOG_TAG, "forceLogin");
        int dbtForceLogin = MessageUtils.parseInt(BaseActivityHelper.getOnlineConfigParams(UserAppHelper.getInstance().getMainAct(), "dbt_force_login"), AdsContantReader.getAdsContantValueInt("DBTForceLogin", 0));
        LogUtil.log(LOG_TAG, "dbtForceLogin:" + dbtForceLogin);
        if (dbtForceLogin == 1) {
            reLoginThirdSdk(context, true, new LoginCallback() {
                @Override
                public void onLoginFailed(int code, String msg) {
                    LogUtil.log(LOG_TAG, "onLoginFailed---code:" + code + ",msg:" + msg);
                }

                @Override
                public void onLoginSuccess(UserInfo userInfo) {
                    LogUtil.log(LOG_TAG, "onLoginSuccess---userInfo:" + userInfo);
                }
            });
        }
    }


    /**
     * Handles a channel login's outcome: "success" carries the user JSON, while "cancel" and
     * "fail" are counted under the current channelKey. Any non-success status, even an unknown
     * one, fails every pending callback with code 0 and data as the message.
     */
    public void doFinish(String status, String data) {
        logDebug("doFinish");
        if (status.equals("success")) {
            onServerLoginSuccess(data);
        } else {
            if ("cancel".equals(status)) {
                StatisticUtils.onEvent("DBTJHLogin", this.channelKey + "_cancel");
                HashMap map = new HashMap();
                map.put("name", this.channelKey);
                StatisticUtils.onNewEvent("dbt_jh_login_cancle", map);
            } else if ("fail".equals(status)) {
                StatisticUtils.onEvent("DBTJHLogin", this.channelKey + "_failed");
                HashMap map = new HashMap();
                map.put("name", this.channelKey);
                map.put("error_msg", data);
                StatisticUtils.onNewEvent("dbt_jh_login_failed", map);
            }

            this.notifyCallbacks(false, 0, data, null);
            this.showFailureResult();
        }
    }

    /**
     * Answers each queued callback once and then clears the queue; a null or empty queue does
     * nothing. A success with a null user calls nobody but still clears the queue, so those
     * callers are never answered.
     */
    final void notifyCallbacks(boolean success, int errorCode, String data, UserInfo uInfo) {
        if (this.pendingCallbacks != null && this.pendingCallbacks.size() > 0) {
            Iterator<LoginCallback> iterator = this.pendingCallbacks.iterator();

            while (iterator.hasNext()) {
                LoginCallback tmpCallback = iterator.next();
                if (success && uInfo != null) {
                    tmpCallback.onLoginSuccess(uInfo);
                } else if (!success) {
                    tmpCallback.onLoginFailed(errorCode, data);
                }
            }

            this.pendingCallbacks.clear();
        }
    }

    /**
     * Parses data with Gson, overwrites its type from channelKey, saves it as the current user,
     * answers all pending callbacks and shows the success panel. For example, a user JSON after
     * launchLogin with "line" becomes type LINE; after reLoginThirdSdk the empty key falls to SDK
     * and no success statistics are sent.
     */
    final void onServerLoginSuccess(String data) {
        DBTLoginUtil.logDebug("getLoginFromServer---userInfo:" + data);
        UserInfo uInfo = new Gson().fromJson(data, UserInfo.class);
        switch (this.channelKey) {
            case "wx":
                uInfo.type = UserInfo.UserType.WECHAT;
                break;
            case "qq":
                uInfo.type = UserInfo.UserType.QQ;
                break;
            case "facebook":
                uInfo.type = UserInfo.UserType.FACEBOOK;
                break;
            case "google":
                uInfo.type = UserInfo.UserType.GOOGLE;
                break;
            case "line":
                uInfo.type = UserInfo.UserType.LINE;
                break;
            case "google_game_service":
                uInfo.type = UserInfo.UserType.GOOGLE_GAME_SERVICE;
                break;
            default:
                uInfo.type = UserInfo.UserType.SDK;
        }

        if (!this.channelKey.isEmpty()) {
            StatisticUtils.onEvent("DBTJHLogin", this.channelKey + "_success");
            HashMap map = new HashMap();
            map.put("name", this.channelKey);
            StatisticUtils.onNewEvent("dbt_jh_login_success", map);
        }

        DBTLoginUtil.logDebug("getLoginFromServer---beforeSuccess---uInfo.type:" + uInfo.type);
        // Saved before the callbacks run, so a callback that calls getCurrentUserInfo sees the new
        // user.
        this.saveCurrentUserInfo(uInfo);
        this.notifyCallbacks(true, 0, "", uInfo);
        this.showSuccessResult();
    }

    /**
     * Builds a new, uncached channel object on every call from the class name
     * DBTLoginChannelConfig returns for the key; the result is null when that class cannot be
     * built.
     */
    public static ChannelLogin getChannel(String name) {
        logDebug("getCurChannelImp---channelKey:" + name);
        return (ChannelLogin) newInstance(DBTLoginChannelConfig.getClassByKey(name));
    }

    /**
     * Loads the class by name and calls its public no-argument constructor; any failure is logged
     * and gives null.
     */
    private static Object newInstance(String clsName) {
        Object object = null;
        try {
            Class<?> objClass = Class.forName(clsName);
            object = objClass.getConstructor().newInstance();
        } catch (Exception e) {
            logError("newInstance error:" + e.getMessage());
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Detaches the mask from whatever parent holds it and clears the field, so the next forced
     * login adds a new one; does nothing when there is no mask.
     */
    public void removeMaskView() {
        if (maskView != null) {
            ViewGroup vp = (ViewGroup) maskView.getParent();
            if (vp != null) {
                vp.removeView(maskView);
            }
            maskView = null;
        }
    }

}
