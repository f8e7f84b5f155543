/*
 * Decides at startup whether to show a privacy consent dialog, shows it, and reports the outcome
 * to a PrivacyDelegate as an integer code. showPrivacy is the entry point. It runs
 * shouldShowPrivacyDialog, which weighs region, config, stored consent, a two-day window and
 * permission upgrades, and may ask checkPrivacyUpdate for an online change notice. It then
 * schedules showDialog, whose click listener saves consent and calls the delegate. Shared state is
 * the weak context, the delegate, currentDialog and flags set during that check, plus persisted
 * values: agreed flag, last-agree timestamp, saved update version, mix-mode flag and a dialog
 * counter. enterConfirmPage, reopenConfirmPage and closeConfirmPage manage a start dialog, using
 * the context that showPrivacy stored.
 */
package com.lorlatra.common.privacyv2.provider;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.common.privacy.base.helper.PrivacyHelper;
import com.lorlatra.common.privacyv2.config.PrivacyConfig;
import com.lorlatra.common.privacyv2.dialog.PermissionDialog;
import com.lorlatra.common.privacyv2.dialog.PrivacyActionDialog;
import com.lorlatra.common.privacyv2.dialog.PrivacyDialogView;
import com.lorlatra.common.privacyv2.dialog.SimplePrivacyDialog;
import com.lorlatra.common.privacyv2.dialog.StartDialog;
import com.weltaria.common.AppConfig;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.helper.ActivityHelper;
import com.weltaria.common.managers.PrivacyDelegate;
import com.weltaria.common.names.PermissionNames;
import com.weltaria.common.online.OnlineParams;
import com.weltaria.common.permission.LegacyPermissionHelper;
import com.weltaria.common.permission.PermissionHelper;
import com.weltaria.common.permission.PermissionInfoManager;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.LogUtil;
import com.weltaria.common.utils.MessageUtils;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.route.privacy.PrivacyProvider;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PrivacyProviderImpl implements PrivacyProvider {
    /**
     * Length of the frequency-control window in whole days, compared in
     * isInPermissionFrequencyControl.
     */
    private static int permissionControlDays = 2;
    /**
     * Preference key holding the epoch-seconds string written by
     * resetPermissionFrequencyControlStartTime.
     */
    private static String lastShowTimeKey = "PRIVACY_ALERT_LAST_SHOW_TIME_KEY";
    /**
     * Preference key for the last update-notice version the user accepted; checkPrivacyUpdate
     * compares online versions against it.
     */
    private static String updateVersionKey = "DBT_PRIVACY_UPDATE_VERSION_KEY";
    /**
     * Held weakly so the provider does not keep the activity alive; every caller casts the result
     * of getContext to Activity, so the stored context must be an Activity.
     */
    private WeakReference<Context> contextRef = null;
    /**
     * Last dialog shown: either a permission or update dialog from showDialog, or a StartDialog
     * from showStartPage; the confirm-page methods only act when it is a StartDialog.
     */
    private PrivacyDialogView currentDialog;
    /**
     * Loaded lazily in several methods and eagerly in showPrivacy; all use the same preference
     * file name.
     */
    SharedPreferences prefs;
    private PrivacyDelegate delegate;
    /**
     * Bound to the main looper so reopen and close can move dialog calls onto the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy of the region/config decision from the last shouldShowPrivacyDialog call, without the
     * consent or window checks; read via needsShowPrivacy.
     */
    private boolean needShowPrivacy = false;
    /**
     * Version taken from the online notice; persisted only when the user agrees to the update
     * dialog, through resetPrivacyState.
     */
    private int pendingUpdateVersion;
    /**
     * Set once showDialog displays a dialog; enterConfirmPage then skips the start page.
     */
    private boolean dialogShown;
    /**
     * Written as a side effect of shouldShowPrivacyDialog and read by showPrivacy right after, so
     * that call must come first.
     */
    private boolean permissionUpgraded = false;

    /**
     * Returns true only when the region/config rule matches and either the user has not agreed and
     * is outside the two-day window, or permissions were upgraded. It also sets needShowPrivacy
     * and permissionUpgraded for showPrivacy.
     */
    private boolean shouldShowPrivacyDialog() {
        BaseActivityHelper.isInstallVersion(getContext());
        boolean isCn = "cn".equalsIgnoreCase(ChannelUtil.getInstance().getCountryCode());
        if ("oppo".equalsIgnoreCase(UserAppHelper.getUmengChannel())) {
            isCn = true;
        }
        int iAppLocation = AppConfig.getInt("AppLocation", 0);
        // Inverts the config value: a stored 0 becomes 1 and allows the dialog; any other stored
        // value becomes 0 and blocks it.
        iAppLocation = iAppLocation == 0 ? 1 : 0;
        boolean showStartActPrivacyDlg = AppConfig.getBoolean("ShowStartActPrivacyDlg", true);
        // 是否已同意过
        boolean alreadyAgree = isAlreadyAgreed();
        // 是否是权限升级
        this.permissionUpgraded = PermissionHelper.hasPermissionUpgrade((Activity) getContext());
        LogUtil.log("PrivacyProviderImpl", "CN地区：" + isCn + ",市场需要:" + showStartActPrivacyDlg + ",用户同意:" + alreadyAgree);
        boolean isTimeIntervalOK = false;
        boolean should = false;

        // 外区不弹
        if (showStartActPrivacyDlg && iAppLocation != 0 && isCn) {
            should = true;
        }

        // For channels matched by isHuaweiChannel the country test is dropped, and this result
        // replaces the default rule either way.
        if (isHuaweiChannel()) {
            should = showStartActPrivacyDlg && iAppLocation != 0;
        }

        // An agreed user, or one who agreed within the last two days, fails this test; only a
        // permission upgrade can still bring the dialog up.
        if (!alreadyAgree && !isInPermissionFrequencyControl()) {
            // 以前没有授权，再判断间隔时间
            isTimeIntervalOK = true;
        }
        this.needShowPrivacy = should;
        LogUtil.log("PrivacyProviderImpl", "权限升级：" + permissionUpgraded + ",时间间隔判断:" + isTimeIntervalOK);
        // Example: region rule true, already agreed, no upgrade → isTimeIntervalOK false → false,
        // though needShowPrivacy stays true for the update-notice path.
        if (!should || (!isTimeIntervalOK && !permissionUpgraded)) {
            return false;
        }
        return true;
    }

    /**
     * Substring match on the channel string; a null channel counts as no match.
     */
    public static boolean isHuaweiChannel() {
        String channel = ChannelUtil.getInstance().getChannel();
        if (channel != null && channel.contains("huawei")) {
            return true;
        }
        return false;
    }

    /**
     * Persists pendingUpdateVersion so the same online notice is not shown again; when nothing was
     * fetched in this instance, the field still holds its default 0.
     */
    private void saveUpdateVersion() {
        SharedPreferencesUtil.getInstance().setInt(UserAppHelper.curApp(), updateVersionKey, pendingUpdateVersion);
    }

    /**
     * The consent flag defaults to false when never written; enablePermissionAlert clears it and
     * saveAgreed sets it.
     */
    private boolean isAlreadyAgreed() {
        if (prefs == null) {
            prefs = UserAppHelper.curApp().getSharedPreferences("DBTPrivacy", Context.MODE_PRIVATE);
        }
        return prefs.getBoolean("alreadyAgreeFlag", false);
    }

    /**
     * Called only from the update dialog's agree branch, after the agreed flag is written, so the
     * synced state and the saved version match the accepted notice.
     */
    private void resetPrivacyState() {
        PrivacyHelper.syncPrivacyState();
        saveUpdateVersion();
    }

    /**
     * Builds and shows either the plain permission dialog (empty updateContent) or the
     * update-notice dialog, wiring a click listener that persists consent and calls the delegate.
     * hideCheckBox only decides whether the permission list is kept for an update dialog.
     */
    private void showDialog(String updateContent, boolean hideCheckBox) {

        int level = this.getUnderAgeLimitLevel();
        // The counter persists across launches and is bumped before display, so the first dialog
        // ever shown reports 1 in the agree_N and dbt_privacy_dlg_N events.
        int dlgCount = SharedPreferencesUtil.getInstance().getInt(UserAppHelper.curApp(), "dbt_privacy_dlg_count", 0) + 1;
        SharedPreferencesUtil.getInstance().setInt(UserAppHelper.curApp(), "dbt_privacy_dlg_count", dlgCount);
        List<PermissionDialog.PermissionItem> permissionItems = buildPermissionItems((Activity) getContext());
        // An update dialog shown from the already-agreed path (hideCheckBox false) gets no
        // permission items; the mix-mode path passes true and keeps them.
        if (!hideCheckBox && !TextUtils.isEmpty(updateContent)) {
            permissionItems = null;
        }
        PrivacyActionDialog.ActionListener actionListener = new PrivacyActionDialog.ActionListener() {
            // Listener for the plain dialog: quit reports 0, agree saves consent, dismisses the
            // dialog, restarts the two-day window and reports 1; policy and agreement links only
            // open pages and log.
            @Override
            public boolean itemClick(int clickID, int clickType) {
                Log.d("ClickActionType", "" + clickType);
                if (clickType == PrivacyDialogView.ACTION_QUIT) {
                    HashMap<String, Object> attrs = new HashMap<>();
                    attrs.put("type", "quit");
                    BaseActivityHelper.onNewEvent("dbt_privacy_dlg", attrs, new int[]{1});
                    if (delegate != null) {
                        delegate.onComplete(0, "");
                    }
                    return true;
                } else if (clickType == 999) {
                    ActivityHelper.onExtraAction((Activity) getContext());
                    return false;
                } else if (clickType == PrivacyDialogView.ACTION_AGREE) {
                    // 保存同意状态
                    saveAgreed();
                    // 隐藏
                    if (currentDialog != null) {
                        currentDialog.dismissDialog();
                    }
                    BaseActivityHelper.onEvent("DBTPrivacyManager", "agree_" + dlgCount);
                    BaseActivityHelper.onNewEvent("dbt_privacy_agree");
                    // Starting the window here means a later showPrivacy within two days falls
                    // into the -1 or update-notice branches rather than reshowing this dialog.
                    resetPermissionFrequencyControlStartTime();

                    HashMap<String, Object> attrs = new HashMap<>();
                    attrs.put("type", "confirm");
                    BaseActivityHelper.onNewEvent("dbt_privacy_dlg", attrs, new int[]{1});
                    if (delegate != null) {
                        delegate.onComplete(1, "");
                    }
                } else if (clickType == PrivacyDialogView.ACTION_PRIVACY_POLICY) {
                    // 隐私政策
                    PrivacyHelper.openPrivacyPolicy((Activity) getContext());
                    HashMap<String, Object> attrs = new HashMap<>();
                    attrs.put("type", "goPrivacy");
                    BaseActivityHelper.onNewEvent("dbt_privacy_dlg", attrs, new int[]{1});
                } else if (clickType == PrivacyDialogView.ACTION_USER_AGREEMENT) {
                    //用户协议
                    PrivacyHelper.openUserAgreement((Activity) getContext());
                    HashMap<String, Object> attrs = new HashMap<>();
                    attrs.put("type", "goLicense");
                    BaseActivityHelper.onNewEvent("dbt_privacy_dlg", attrs, new int[]{1});
                }
                return false;

            }

            @Override
            public void viewDismiss() {

            }
        };
        PermissionDialog permissionDialog = null;
        if (TextUtils.isEmpty(updateContent)) {
            permissionDialog = new PermissionDialog(getContext(), false, level, getSortedPermissionNames((Activity) getContext()), permissionItems, actionListener);
        } else {
            // 有更新内容
            actionListener = new PrivacyActionDialog.ActionListener() {
                // On agree it also clears mix mode and saves the pending version, so the same
                // notice is not offered again. Unlike the plain listener, it reports 1 before
                // logging and returns true without calling dismissDialog itself.
                @Override
                public boolean itemClick(int clickID, int clickType) {
                    Log.d("ClickActionType", "" + clickType);
                    if (clickType == PrivacyDialogView.ACTION_QUIT) {
                        HashMap<String, Object> attrs = new HashMap<>();
                        attrs.put("type", "update_quit");
                        BaseActivityHelper.onNewEvent("dbt_privacy_dlg", attrs, new int[]{1});
                        if (delegate != null) {
                            delegate.onComplete(0, "");
                        }
                        return true;
                    } else if (clickType == 999) {
                        ActivityHelper.onExtraAction((Activity) getContext());
                        return false;
                    } else if (clickType == PrivacyDialogView.ACTION_AGREE) {
                        saveAgreed();
                        savePrivacyMixMode(false);
                        resetPrivacyState();
                        if (delegate != null) {
                            delegate.onComplete(1, "");
                        }
                        BaseActivityHelper.onEvent("DBTPrivacyManager", "agree_" + dlgCount);
                        BaseActivityHelper.onNewEvent("dbt_privacy_agree");
                        resetPermissionFrequencyControlStartTime();
                        HashMap<String, Object> attrs = new HashMap<>();
                        attrs.put("type", "update_confirm");
                        BaseActivityHelper.onNewEvent("dbt_privacy_dlg", attrs, new int[]{1});
                        return true;
                    } else if (clickType == PrivacyDialogView.ACTION_PRIVACY_POLICY) {
                        // 隐私政策
                        PrivacyHelper.openPrivacyPolicy((Activity) getContext());
                        HashMap<String, Object> attrs = new HashMap<>();
                        attrs.put("type", "update_goPrivacy");
                        BaseActivityHelper.onNewEvent("dbt_privacy_dlg", attrs, new int[]{1});
                    } else if (clickType == PrivacyDialogView.ACTION_USER_AGREEMENT) {
                        //用户协议
                        PrivacyHelper.openUserAgreement((Activity) getContext());
                        HashMap<String, Object> attrs = new HashMap<>();
                        attrs.put("type", "update_goLicense");
                        BaseActivityHelper.onNewEvent("dbt_privacy_dlg", attrs, new int[]{1});
                    }
                    return false;
                }

                @Override
                public void viewDismiss() {

                }
            };
            permissionDialog = new SimplePrivacyDialog(getContext(), false, level, updateContent, getSortedPermissionNames((Activity) getContext()), permissionItems, actionListener);
        }
        // The dialog is shown before currentDialog is reassigned, so a previous dialog reference
        // is simply replaced without being dismissed.
        permissionDialog.showIfHidden();
        this.currentDialog = permissionDialog;
        // Never reset to false in this class, so once any privacy dialog has appeared,
        // enterConfirmPage reports 13 instead of opening the start page.
        dialogShown = true;
        HashMap<String, Object> attrs = new HashMap<>();
        attrs.put("type", TextUtils.isEmpty(updateContent) ? "show" : "update_show");
        BaseActivityHelper.onNewEvent("dbt_privacy_dlg", attrs, new int[]{1});
        BaseActivityHelper.onEvent("DBTPrivacyManager", "dbt_privacy_dlg_" + dlgCount);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * the following sync and any isAlreadyAgreed call already see true.
     */
    private void saveAgreed() {
        if (prefs == null) {
            prefs = UserAppHelper.curApp().getSharedPreferences("DBTPrivacy", Activity.MODE_PRIVATE);
        }
        prefs.edit().putBoolean("alreadyAgreeFlag", true).apply();
        PrivacyHelper.syncPrivacyState();
    }

    private int getSavedUpdateVersion() {
        return SharedPreferencesUtil.getInstance().getInt(UserAppHelper.curApp(), updateVersionKey, 0);
    }

    /**
     * True when the stored agree time lies between 0 and 2 whole days in the past. Example: stored
     * 100000, now 229600 → 129600/3600/24 = 1 → true; at 272800 → 2 → false. Truncation makes a
     * clock set back by less than a day still read as 0.
     */
    private boolean isInPermissionFrequencyControl() {
        String lastTime = SharedPreferencesUtil.getInstance().getString(UserAppHelper.curApp(), lastShowTimeKey, null);
        boolean inTime = false;
        if (lastTime != null) {
            // A stored value that is not a number throws NumberFormatException out of this method,
            // since nothing here catches it.
            long time = Long.parseLong(lastTime);
            long currentDate = System.currentTimeMillis() / 1000;
            long diffDay = (currentDate - time) / 3600 / 24;
            LogUtil.log("PrivacyProviderImpl", "isAtPermissionFrequencyControl diff day == " + diffDay);
            if (diffDay >= 0 && diffDay < permissionControlDays) {
                inTime = true;
            }
        }
        return inTime;
    }

    /**
     * Valid only after shouldShowPrivacyDialog has run in the same showPrivacy call.
     */
    private boolean needsShowPrivacy() {
        return this.needShowPrivacy;
    }

    /**
     * Sorts the names by display width, narrowest first. The first name that contains the marker
     * substring is moved to the second slot, or to the first if it was the only name. Example:
     * widths 6, 2 plus the marked name → [width 2, marked, width 6].
     */
    private List<String> getSortedPermissionNames(Activity activity) {
        List<String> permissionNames = getPermissionNames(activity);
        if (permissionNames == null) {
            return permissionNames;
        }

        // A null list (filing disabled) comes back as null; an empty list is returned unchanged.
        if (permissionNames != null && permissionNames.size() > 0) {
            String adPrem = null;
            for (String eachStr : permissionNames) {
                if (eachStr.contains("新广")) {
                    adPrem = eachStr;
                    break;
                }
            }
            if (adPrem != null) {
                // Removed before sorting so its own width cannot decide its place.
                permissionNames.remove(adPrem);
            }

            // Collections.sort is stable, so names of equal width keep the order returned by
            // getPermissionNames.
            Collections.sort(permissionNames, new Comparator<String>() {
                @Override
                public int compare(String obj1, String obj2) {
                    int len_1 = PrivacyProviderImpl.this.getCachedTextWidth(obj1);
                    int len_2 = PrivacyProviderImpl.this.getCachedTextWidth(obj2);
                    return len_1 - len_2;
                }
            });
            if (adPrem != null) {
                // min(1, size) keeps the index valid when the removed name was the only entry,
                // since size is then 0.
                permissionNames.add(Math.min(1, permissionNames.size()), adPrem);
            }
        }
        return permissionNames;
    }

    /**
     * Per-instance memo of display widths used by the sort comparator, so each string is measured
     * once rather than on every comparison.
     */
    private HashMap<String, Integer> textWidthCache = new HashMap<>();

    /**
     * Returns the cached width, or computes and stores it. The null-entry fallback to
     * text.length() cannot come from this method, since it always stores a computed int.
     */
    int getCachedTextWidth(String text) {
        if (textWidthCache != null && textWidthCache.containsKey(text)) {
            Integer cacheNum = textWidthCache.get(text);
            return cacheNum == null ? text.length() : cacheNum.intValue();
        }

        if (textWidthCache == null) {
            textWidthCache = new HashMap<>();
        }

        int width = countDisplayWidth(text);
        textWidthCache.put(text, width);
        return width;
    }

    /**
     * Counts each character inside the regex range as 2 and every other character as 1. Example:
     * "ab" gives 2, while two CJK ideographs, which fall inside the range, give 4.
     */
    int countDisplayWidth(String text) {
        int len = 0;
        for (int i = 0; i < text.length(); i++) {
            //每循环一次取出字符串中的每一个字符
            String str = text.substring(i, i + 1);
            //判断是否为中文字符
            if (str.matches("[Α-￥]")) {
                //中文字符计为2
                len += 2;
            } else {
                //其他字符计为1
                len++;
            }
        }
        return len;
    }

    /**
     * Returns null when the referent has been collected; contextRef is set only by showPrivacy, so
     * callers need showPrivacy to have run first.
     */
    private Context getContext() {
        if (contextRef.get() != null) {
            return contextRef.get();
        }
        return null;
    }

    /**
     * Returns null whenever filing display is disabled; showPrivacy sets that flag from the
     * HiddenYouxiBeian config.
     */
    public List<String> getPermissionNames(Activity activity) {
        if (!PrivacyConfig.beianEnabled) {
            return null;
        }

        return PermissionNames.getNames(activity);
    }

    /**
     * Lists the display entries for the permissions: first those the app requests (API 23+ helper
     * or legacy helper), then every other key PermissionInfoManager knows. Keys without info are
     * skipped, and keys that share an identifier appear once, the first one winning. The result is
     * never null, only empty.
     */
    public List<PermissionDialog.PermissionItem> buildPermissionItems(Activity activity) {
        List<PermissionDialog.PermissionItem> items = new ArrayList<PermissionDialog.PermissionItem>();
        String[] eachRequestPermissions = null;
        //android 6.0 机型
        if (Build.VERSION.SDK_INT >= 23) {
            eachRequestPermissions = PermissionHelper.getRequestPermissions(activity);
        } else {
            eachRequestPermissions = LegacyPermissionHelper.getRequestPermissions();
        }
        // With no requested permissions the known keys are not added either, and the list stays
        // empty.
        if (eachRequestPermissions == null) return items;

        List listOfRequestPermissions = Arrays.asList(eachRequestPermissions);
        List listOfKeys = new ArrayList<>(listOfRequestPermissions);
        // Appends missing known keys after the requested ones, so requested permissions keep their
        // leading order in the dialog.
        for (String eachKey : PermissionInfoManager.getInstance().getPermissionKeys()) {
            if (!listOfKeys.contains(eachKey)) {
                listOfKeys.add(eachKey);
            }
        }

        eachRequestPermissions = (String[]) listOfKeys.toArray(new String[listOfKeys.size()]);
        if (eachRequestPermissions != null) {
            ArrayList<String> permissionIdentifiers = new ArrayList<String>();
            for (String eachPermission : eachRequestPermissions) {
                //根据Android权限名称取展示信息
                HashMap<String, String> ret = PermissionInfoManager.getInstance().getPermissionInfo(eachPermission);
                if (ret != null) {
                    String identifier = ret.get("identifier");
                    String fixedPermissionName = ret.get("name");
                    String permissionDesc = ret.get("desc");

                    //是否已经在列表中了。
                    if (!permissionIdentifiers.contains(identifier)) {
                        items.add(new PermissionDialog.PermissionItem(fixedPermissionName, permissionDesc));
                        permissionIdentifiers.add(identifier);
                    }
                }
            }
        }

        return items;
    }

    /**
     * Reads an age-limit level by reflection from a static method, only while filing display is
     * on. A missing class or method, a failed invocation or a null result leaves 0, because the
     * exception is caught before the assignment completes.
     */
    int getUnderAgeLimitLevel() {
        int level = 0;
        if (PrivacyConfig.beianEnabled) {
            try {
                Class helperClass = Class.forName("com.weltaria.game.GameActHelper");
                if (helperClass != null) {
                    Method method = helperClass.getMethod("getUnderAgeLimitLevelStatic", new Class[]{});
                    level = (int) method.invoke(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return level;
    }


    /**
     * Receives the composed update text; this class always passes code 0.
     */
    interface PrivacyUpdateCallback {
        void onUpdateContent(int code, String content);
    }

    /**
     * Returns true and calls the callback synchronously only when the decoded online JSON has a
     * version above the saved one. Before that it stores the version as pending and prefixes the
     * content with a fixed notice line plus <br>.
     */
    public boolean checkPrivacyUpdate(final PrivacyUpdateCallback callback, String callKey) {
        LogUtil.log("PrivacyProviderImpl", "going to check privacy update content.");
        // The online parameters are set up on demand so the read below does not run against an
        // uninitialized store.
        if (!OnlineParams.isInitialized()) {
            OnlineParams.init(UserAppHelper.curApp());
        }
        String content = BaseActivityHelper.getOnlineConfigParams("privacy_update_info");
        content = MessageUtils.decode(content, null);
        if (!TextUtils.isEmpty(content)) {
            LogUtil.log("PrivacyProviderImpl", "privacy update content exist.");
            try {
                JSONObject object = new JSONObject(content);
                int oldVer = getSavedUpdateVersion();
                // A version that JSONObject does not hold as an Integer fails this cast; the catch
                // then makes the method return false.
                int newVer = (int) object.get("version");
                LogUtil.log("PrivacyProviderImpl", "privacy update oldVersion= " + oldVer + " newVersion= " + newVer);
                // Example: saved 2, online 3 → pending becomes 3 and the dialog is offered; it is
                // saved only on agreement, so a quit lets it be offered again.
                if (newVer > oldVer) {
                    this.pendingUpdateVersion = newVer;
                    content = object.getString("content");
                    String suffix = "隐私内容出现变更，详情请见<a href=\"http://privacy.html\">《隐私政策》</a>和<a href=\"http://xieyi.html\">《用户协议》</a>。";
                    if (!TextUtils.isEmpty(suffix)) {
                        suffix = suffix + "<br>";
                        content = suffix + content;
                    }
                    if (!TextUtils.isEmpty(content)) {
                        LogUtil.log("PrivacyProviderImpl", "Going to show new update content");
                        if (callback != null) {
                            callback.onUpdateContent(0, content);
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log("PrivacyProviderImpl", "checkPrivacyUpdate fail");
            }
        }
        return false;
    }

    @Override
    public void showPrivacy(Context context, PrivacyDelegate delegate) {
        boolean hidden = AppConfig.getBoolean("HiddenYouxiBeian", false);
        // Global static flag, refreshed on each call, that controls permission names, age level
        // and the confirm pages.
        PrivacyConfig.beianEnabled = !hidden;
        if (this.currentDialog != null && this.currentDialog.dialog != null && this.currentDialog.dialog.isShowing()) {
            LogUtil.log("PrivacyProviderImpl", "Already Presented Dialog. 【QUIT】 show new privacy dialog");
            return;
        }

        this.contextRef = new WeakReference<>(context);
        this.delegate = delegate;
        prefs = context.getSharedPreferences("DBTPrivacy", Activity.MODE_PRIVATE);

        // After this call needShowPrivacy and permissionUpgraded hold the fresh results used
        // below.
        if (shouldShowPrivacyDialog()) {
            // 检查更新
            if (needsShowPrivacy()) {
                boolean isMixMode = isPrivacyMixMode();
                // Mix mode, once set here, persists until the user agrees to an update dialog, so
                // an upgrade keeps routing through the update check on later launches.
                if (permissionUpgraded) {
                    savePrivacyMixMode(true);
                    isMixMode = true;
                }
                // If a newer notice exists, it is shown with its permission list kept and the
                // plain dialog is skipped; otherwise the plain dialog follows.
                if (isMixMode && this.checkPrivacyUpdate(new PrivacyUpdateCallback() {
                    @Override
                    public void onUpdateContent(int code, String content) {
                        showDialogDelayed(content, true);
                    }
                }, null)) {
                    return;
                }
            }

            showDialogDelayed(null, false);
        } else {
            // Region rule matched, but the user already agreed (or is within the window) and
            // nothing was upgraded: only a newer update notice can appear, and it is shown without
            // the permission list.
            if (needsShowPrivacy()) {
                if (this.checkPrivacyUpdate(new PrivacyUpdateCallback() {
                    @Override
                    public void onUpdateContent(int code, String content) {
                        showDialogDelayed(content, false);
                    }
                }, null)) {
                    return;
                }
            }

            PrivacyHelper.syncPrivacyState();

            // Example: agreed one day ago with no new notice → -1; agreed five days ago → 11.
            if (isInPermissionFrequencyControl()) {
                LogUtil.log("PrivacyProviderImpl", "Not Show Privacy Alert，But in PermissionFrequencyControl");
                if (this.delegate != null) {
                    this.delegate.onComplete(-1, "");
                }
                return;
            }

            if (this.delegate != null) {
                this.delegate.onComplete(11, "");
            }
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a Looper thread. The
     * 500 ms delay means showDialog, and so dialogShown, happens after showPrivacy returns.
     */
    void showDialogDelayed(final String updateContent, final boolean hideCheckBox) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showDialog(updateContent, hideCheckBox);
            }
        }, 500);
    }

    @Override
    public boolean isAgreePrivacy() {
        return isAlreadyAgreed();
    }

    /**
     * Shows the welcome page. Agreeing reports 12 and clears the delegate, which also stops
     * reopenConfirmPage from showing it again.
     */
    void showStartPage() {
        int level = this.getUnderAgeLimitLevel();
        StartDialog startDialog = new StartDialog(getContext(), level, getSortedPermissionNames((Activity) getContext()), new PrivacyActionDialog.ActionListener() {
            @Override
            public void viewDismiss() {

            }

            @Override
            public boolean itemClick(int clickID, int clickType) {
                if (clickType == PrivacyDialogView.ACTION_AGREE) {
                    if (delegate != null) {
                        delegate.onComplete(12, "");
                        delegate = null;
                    }
                    HashMap<String, Object> attrs = new HashMap<>();
                    attrs.put("type", "start_confirm");
                    BaseActivityHelper.onNewEvent("dbt_privacy_dlg", attrs, new int[]{1});
                    return true;
                }
                if (clickType == 999) {
                    ActivityHelper.onExtraAction((Activity) getContext());
                }
                return false;
            }
        });
        startDialog.showIfHidden();
        this.currentDialog = startDialog;

        HashMap<String, Object> attrs = new HashMap<>();
        attrs.put("type", "start_show");
        BaseActivityHelper.onNewEvent("dbt_privacy_dlg", attrs, new int[]{1});
    }

    /**
     * 初始时显示欢迎页
     */
    @Override
    public void enterConfirmPage(Context context, PrivacyDelegate delegate) {
        boolean alert = PrivacyConfig.beianEnabled;
        this.delegate = delegate;
        // Skips the start page once a privacy dialog has been displayed, or when filing display is
        // off, reporting 13 in both cases.
        if (alert && !dialogShown) {
            // Uses the context stored by showPrivacy, not the context argument, so a collected or
            // finishing activity reports 13 instead of showing a dialog.
            if (getContext() == null || ((Activity) getContext()).isFinishing()) {
                LogUtil.log("PrivacyProviderImpl", "StartAct is null or isFinish");
                if (this.delegate != null) {
                    this.delegate.onComplete(13, "");
                }
            } else {
                showStartPage();
            }
        } else {
            if (delegate != null) {
                delegate.onComplete(13, "");
            }
        }
    }

    @Override
    public void reopenConfirmPage() {
        LogUtil.log("PrivacyProviderImpl", "reopenConfirmPage Step1 ");
        if (PrivacyConfig.beianEnabled) {
            LogUtil.log("PrivacyProviderImpl", "reopenConfirmPage Step2 ");
            // Re-shows only a hidden StartDialog whose delegate is still set, that is, before the
            // user has agreed on it; Dialog.show must run on the main thread, hence the post.
            if (this.currentDialog != null && this.currentDialog instanceof StartDialog && !this.currentDialog.isShowing() && this.delegate != null) {
                LogUtil.log("PrivacyProviderImpl", "reopenConfirmPage Step3 ");
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    currentDialog.show();
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            currentDialog.show();
                        }
                    });
                }

            }
        }
    }

    @Override
    public void closeConfirmPage() {
        LogUtil.log("PrivacyProviderImpl", "closeConfirmPage Step1 ");
        if (PrivacyConfig.beianEnabled) {
            LogUtil.log("PrivacyProviderImpl", "closeConfirmPage Step2 ");
            // Only a visible StartDialog is dismissed; a privacy or update dialog held in
            // currentDialog is left alone.
            if (this.currentDialog != null && this.currentDialog.isShowing() && this.currentDialog instanceof StartDialog) {
                LogUtil.log("PrivacyProviderImpl", "closeConfirmPage Step3 ");
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    currentDialog.dismissDialog();
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            currentDialog.dismissDialog();
                        }
                    });
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.log("PrivacyProviderImpl", "onDestroy ");
        // Dropping the reference turns later reopen and close calls into no-ops.
        if (this.currentDialog != null) {
            this.currentDialog.dismissDialog();
            this.currentDialog = null;
        }
    }


    @Override
    public void enablePermissionAlert() {
        if (prefs == null) {
            prefs = UserAppHelper.curApp().getSharedPreferences("DBTPrivacy", Context.MODE_PRIVATE);
        }
        prefs.edit().putBoolean("alreadyAgreeFlag", false).apply();
    }

    @Override
    public void emptyPermissionFrequencyControl() {
        SharedPreferencesUtil.getInstance().setString(UserAppHelper.curApp(), lastShowTimeKey, null);
    }

    @Override
    public void resetPermissionFrequencyControlStartTime() {
        String currentDateTime = Long.toString(System.currentTimeMillis() / 1000);
        SharedPreferencesUtil.getInstance().setString(UserAppHelper.curApp(), lastShowTimeKey, currentDateTime);
        LogUtil.log("PrivacyProviderImpl", "resetPermissionFrequencyControlStartTime = " + currentDateTime);
    }

    /**
     * Stored through getContext(), so it needs the context set by showPrivacy.
     */
    void savePrivacyMixMode(boolean isMixMode) {
        SharedPreferencesUtil.getInstance().setBoolean(getContext(), "enable_privacy_MSG_mix_mode", isMixMode);
    }

    /**
     * Defaults to false; it becomes true after a permission upgrade and false again when an update
     * dialog is accepted.
     */
    boolean isPrivacyMixMode() {
        return SharedPreferencesUtil.getInstance().getBoolean(getContext(), "enable_privacy_MSG_mix_mode", false);
    }

}
