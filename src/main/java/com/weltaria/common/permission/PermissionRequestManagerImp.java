/*
 * Decides whether to ask for Android runtime permissions at startup or on a caller's request, runs
 * the request through one shared PermissionHelper, and shows a banner explaining the permission
 * being asked. Game apps enter through checkRequestPermission: a full-screen touch blocker goes
 * up, the checkInitIsInLimit gate may end the flow at once, and otherwise the banner and lifecycle
 * hook are set up and the helper starts. Other callers enter through requestPermission or
 * requestPermissionWithFrequencyLimit, which need mActivity set by an earlier
 * checkRequestPermission. The helper's result callback stores a timestamp, notifies the startup
 * listener once, then forwards the result to the current app caller. Flags such as haveDoRequest
 * and isInLimit persist for the life of the instance, so later calls see what earlier ones
 * decided.
 */
package com.weltaria.common.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weltaria.common.RemoteConfig;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.managers.PermissionRequestManager;
import com.weltaria.common.onlineparams.OnlineParamManager;
import com.weltaria.common.utils.AppLaunchUtil;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.LogUtil;
import com.weltaria.common.utils.RegionUtil;
import com.weltaria.common.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Keep
public class PermissionRequestManagerImp implements PermissionRequestManager {
    /**
     * Preferences key holding the time of the last finished request, in epoch seconds;
     * isAtPermissionFrequencyControl reads it to block repeat requests.
     */
    public static final String PERMISSION_LAST_REQUEST_TIME = "game_permission_last_request_time";

    private Activity mActivity;
    private View interruptView;
    private View topDesc;
    private TextView permissionNameTv;
    private TextView permissionContentTv;
    private PermissionResultListener permissionResultInterface;

    /**
     * Matched as substrings of the channel name by isNoNeedPermissionChannel, so a channel such as
     * "google_play" also matches.
     */
    private String market_channel_google = "google";
    private String market_channel_oppo_foreign = "oppo_foreign";

    /**
     * Fallback launch-day limit, used when the remote constant is missing or negative.
     */
    public static final int DEFAULT_LIMIT_DAYS = 1;
    /**
     * Makes the launch-day limit be computed at most once per instance; isInLimit caches a
     * positive result so later gate calls exit early without re-reading config.
     */
    private boolean haveCheckConfig = false;
    private boolean isInLimit = false;

    private boolean haveInitCertification = false;
    private boolean haveInitPayManager = false;
    private boolean haveDoRequest = false;
    private boolean haveSetLifecycleListener = false;
    private PermissionHelper mPermissionHelper;
    /**
     * Whether the banner may be shown; set when a request starts and cleared when its result
     * arrives, and checkCurPermission hides the banner whenever it is false.
     */
    public boolean needShowTips = false;


    @Override
    public void checkRequestPermission(Activity activity, PermissionResultListener _permissionResultInterface) {
        // mActivity is assigned only here, so every later path (touch blocker, banner, helper, app
        // requests) uses the activity passed to the most recent call.
        mActivity = activity;
        this.permissionResultInterface = _permissionResultInterface;
        // Non-game apps skip the whole check and get permissionRequestFinish right away.
        if (UserAppHelper.getInstance().isGameApp()) {
            requestGamePermission();
        } else {
            initAfterPermission();
        }

    }


    //防止点击后无ui显示，手动加上一个ui
    public void addInterruptView() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        // A blocker already attached is kept rather than stacked, which also means a call made
        // while a delayed removal is pending returns here and that pending task then removes the
        // view.
        if (interruptView != null) {
            return;
        }
        LogUtil.d("COM-PermissionRequestManager", "addInterruptView");
        interruptView = new View(mActivity);
        // Consuming every touch on a full-screen view keeps taps from
        // reaching the activity until the view is removed.
        interruptView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                LogUtil.d("COM-PermissionRequestManager", "onTouch");
                return true;
            }
        });
        mActivity.addContentView(interruptView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    //延时删除拦截触摸的ui
    private void removeInterruptView() {
        LogUtil.d("COM-PermissionRequestManager", "removeInterruptView");
        if (interruptView == null) {
            return;
        }
        // The no-argument Handler posts to the calling thread's Looper; the 500 ms delay keeps
        // taps blocked briefly after the flow ends, and the null check inside the task covers a
        // removal that already ran.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (interruptView == null) {
                    return;
                }
                ViewGroup parent = (ViewGroup) interruptView.getParent();
                if (parent != null) {
                    LogUtil.d("COM-PermissionRequestManager", "remove success");
                    parent.removeView(interruptView);
                }
                // Clearing the field lets addInterruptView attach a fresh blocker next time.
                interruptView = null;
            }
        }, 500);

    }

    /**
     * Returns true when the caller must not request now. The checks run in a fixed order. While a
     * started request is still asking, only the touch blocker is dropped, because that request
     * finishes the listener from onPermissionResult. Every other exit finishes it through
     * initAfterPermission.
     */
    private boolean checkInitIsInLimit() {
        // Once a request has been started, every later gate call stops here, so later
        // frequency-limited requests never start a second one.
        if (haveDoRequest) {
            LogUtil.d("COM-PermissionRequestManager", "haveDoRequest");
            if (isAsking()) {
                removeInterruptView();
            } else {
                initAfterPermission();
            }
            return true;
        }
        if (isInLimit) {
            LogUtil.d("COM-PermissionRequestManager", "启动天数小于限制天数，不申请权限");
            initAfterPermission();
            return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LogUtil.d("COM-PermissionRequestManager", "不需要申请权限");
            initAfterPermission();
            return true;
        }
        if (isNoNeedPermissionChannel()) {
            LogUtil.d("COM-PermissionRequestManager", "google&oppo海外 不需要申请权限");
            initAfterPermission();
            return true;
        }
        if (isAtPermissionFrequencyControl()) {
            LogUtil.d("COM-PermissionRequestManager", "权限申请控制频率范围内");
            initAfterPermission();
            return true;
        }
        if (RemoteConfig.getBoolean("startNotRequestPermission", false)) {
            LogUtil.d("COM-PermissionRequestManager", "已配置不申请权限");
            initAfterPermission();
            return true;
        }
        //判断需要申请的权限
        initPermissionHelper();
        String[] permissions = mPermissionHelper.getPermissionsToRequest();

        if (permissions == null || permissions.length == 0) {
            LogUtil.d("COM-PermissionRequestManager", "没有需要申请的权限");
            initAfterPermission();
            return true;
        }

        // Runs only when there is something to request and only once; the online parameter, when
        // present, overrides the remote constant as is, even if negative.
        if (!haveCheckConfig) {
            //从常量配置获取
            int delayTime = RemoteConfig.getInt("ConstPermissionLimitDays", DEFAULT_LIMIT_DAYS);
            // Example: a remote value of -3 becomes 1, so a first-day launch (day 0) is held back.
            if (delayTime < 0) {
                delayTime = DEFAULT_LIMIT_DAYS;
            }

            //从在线参数获取
            String delayTimeOP = OnlineParamManager.getString("OnlinePermissionLimitDays");
            int onlineDelayTime = -1;
            if (!TextUtils.isEmpty(delayTimeOP)) {
                try {
                    onlineDelayTime = Integer.parseInt(delayTimeOP);
                    LogUtil.d("COM-PermissionRequestManager", "获取到在线参数配置的延时时长delayTime：" + onlineDelayTime);
                    delayTime = onlineDelayTime;
                } catch (Exception e) {
                    LogUtil.e("COM-PermissionRequestManager", "在线参数配置异常：" + delayTimeOP);
                    e.printStackTrace();
                    //配置异常时不做启动天数限制
                    delayTime = -1;
                }
            }

            haveCheckConfig = true;

            int launchDay = AppLaunchUtil.getInstance().getLaunchDays(UserAppHelper.curApp());
            // Example: limit 3 and launch day 1 gives 1 < 3, so isInLimit is set and every later
            // gate call exits at the isInLimit check.
            if (launchDay < delayTime) {
                isInLimit = true;
                LogUtil.e("COM-PermissionRequestManager", "启动天数小于限制天数，不申请权限..launchDay>" + launchDay + "<.limitDays..>" + delayTime);
                initAfterPermission();
                return true;
            }

        }

        return false;
    }

    /** True while the started request still waits for an answer. */
    private boolean isAsking() {
        return mPermissionHelper != null && !TextUtils.isEmpty(mPermissionHelper.getCurrentPermission());
    }

    /**
     * Clearing the listener after calling it makes permissionRequestFinish fire at most once per
     * checkRequestPermission, however many exit paths reach here.
     */
    private void initAfterPermission() {
        if (permissionResultInterface != null) {
            permissionResultInterface.permissionRequestFinish();
            permissionResultInterface = null;
        }
        removeInterruptView();
    }

    private void requestGamePermission() {
        // The blocker is added before the gate, so each gate exit and the final result removes it
        // through initAfterPermission or removeInterruptView.
        addInterruptView();
        LogUtil.d("COM-PermissionRequestManager", "游戏开始检查权限申请");
        if (checkInitIsInLimit()) {
            LogUtil.d("COM-PermissionRequestManager", "checkInitIsInLimit");
            return;
        }

        // Order matters: the banner must exist before startRequestPermission calls
        // checkCurPermission, or that first refresh finds topDesc null and shows nothing.
        initTopDescView();
        setLifecycleListener();

        startRequestPermission();
    }

    private String[] filterPermissionWhiteList(String[] permissions) {
        List<String> result = new ArrayList<>();
        // Below API 23 the result is always empty, whatever was declared.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return  result.toArray(new String[result.size()]);
        }
        List<String> permissionList = Arrays.asList(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        });

        // Keeps only declared permissions that appear in the five-entry list, in the declared
        // order; duplicates in the input stay duplicated.
        for (String permission : permissions) {
            if (permissionList.contains(permission))
                result.add(permission);
        }
        return  result.toArray(new String[result.size()]);
    }

    private void initPermissionHelper() {
        // The helper is built once and keeps the activity current at that moment; later calls to
        // checkRequestPermission with another activity do not rebuild it.
        if (mPermissionHelper != null) {
            return;
        }
        mPermissionHelper = new PermissionHelper(mActivity, new PermissionCallback() {
            @Override
            public void onPermissionResult(String[] deniedPermissions) {
                if (deniedPermissions == null || deniedPermissions.length == 0) {
                    LogUtil.d("COM-PermissionRequestManager", "全部授权成功");


                } else {
                    LogUtil.d("COM-PermissionRequestManager", "权限有缺失");
                }

                hideTips();

                //每次申请之后，设置相关时间戳--并持久化存储
                long second = System.currentTimeMillis() / 1000;
                SharedPreferencesUtil.getInstance().setLong(PERMISSION_LAST_REQUEST_TIME, second);

                UserAppHelper.getInstance().doPermissionCallback();


                // The startup listener is finished before the app caller hears the result, and the
                // touch blocker starts its delayed removal here.
                initAfterPermission();

                if(mPermissionInterface != null)
                {
                    mPermissionInterface.onPermissionResult(deniedPermissions);
                }
            }

            @Override
            public String[] getPermissions() {
                String[] permissions = filterPermissionWhiteList(ManifestPermissions.getDeclaredPermissions());
                // An app caller's list fully replaces the filtered manifest list, so its
                // permissions are asked even if they are outside the five-entry list.
                if(mPermissionInterface != null)
                {
                    permissions = mPermissionInterface.getPermissions();
                }
                if(permissions.length > 0) {
                    for (String permission : permissions) {
                        LogUtil.d("COM-PermissionRequestManager", "需要申请的权限:" + permission);
                    }
                }
                return  permissions;
            }

            @Override
            public String[] getTitleDescs() {
                // Null here means the helper gets no titles from this callback; banner text for
                // app callers comes from curPermissionTitleDesc instead.
                return null;
            }
        });
    }

    /**
     * 开启生命周期监听，当Activity恢复或暂停时检测权限情况
     */
    private void setLifecycleListener() {
        // Checked before the once-flag, so in a foreign region nothing is registered and the flag
        // stays false.
        if (RegionUtil.isForeign()) {
            LogUtil.d("COM-PermissionRequestManager", "in Foreign not set listener");
            return;
        }

        // One callback for every activity in the app, registered once. Pause and resume
        // both refresh the banner, so it follows the helper's current permission.
        if (haveSetLifecycleListener) {
            return;
        }
        haveSetLifecycleListener = true;
        UserAppHelper.curApp().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                LogUtil.d("COM-PermissionRequestManager", "onActivityResumed");
                checkCurPermission();
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                LogUtil.d("COM-PermissionRequestManager", "onActivityPaused");
                checkCurPermission();
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }


            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });
    }

    /**
     * 开始申请权限
     */
    private void startRequestPermission() {
        LogUtil.d("COM-PermissionRequestManager", "开始申请权限");

        // Set before the helper starts so any gate call made from now on takes the haveDoRequest
        // branch.
        haveDoRequest = true;
        needShowTips = true;
        mPermissionHelper.startRequest();

        // Refreshes the banner immediately for the helper's current permission instead of waiting
        // for the next pause or resume.
        checkCurPermission();
    }

    public void hideTips() {
        // Cleared first so a later lifecycle refresh keeps the banner hidden even if topDesc was
        // never created.
        needShowTips = false;

        if (topDesc != null) {
            LogUtil.d("COM-PermissionRequestManager", "....hideTips");
            topDesc.setVisibility(View.GONE);
        }

    }

    private boolean isGameApp() {
        // Chooses the app wording rather than the game wording when the remote flag
        // HiddenYouxiBeian is set, even inside a game app; used only for banner text.
        if (RemoteConfig.getBoolean("HiddenYouxiBeian", false)) {
            return false;
        } else {
            return UserAppHelper.getInstance().isGameApp();
        }
    }


    /**
     * 初始化顶部的权限描述视图
     */
    private void initTopDescView() {
        // In a foreign region topDesc stays null, and checkCurPermission then returns early, so no
        // banner is ever shown there.
        if (RegionUtil.isForeign()) {
            LogUtil.d("COM-PermissionRequestManager", "in Foreign not init top view");
            return;
        }

        LogUtil.d("COM-PermissionRequestManager", "initTopDescView");

        // Layout and view ids are looked up by resource name at runtime rather than through
        // generated constants.
        final int permission_desc_layout_id = CtUrlHelper.getIdByName("layout", "top_permission_desc");
        topDesc = View.inflate(mActivity, permission_desc_layout_id, null);
        final int permission_name_id = CtUrlHelper.getIdByName("id", "permission_name_tv");
        final int permission_content_id = CtUrlHelper.getIdByName("id", "permission_content_tv");

        permissionNameTv = (TextView) topDesc.findViewById(permission_name_id);
        permissionContentTv = (TextView) topDesc.findViewById(permission_content_id);


        // Attached hidden; checkCurPermission decides when it becomes visible.
        topDesc.setVisibility(View.GONE);


        mActivity.addContentView(topDesc, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LogUtil.d("COM-PermissionRequestManager", "addContentView.....");
    }

    private void checkCurPermission() {
        LogUtil.d("COM-PermissionRequestManager", "....checkCurPermission");
        if (topDesc == null) {
            LogUtil.d("COM-PermissionRequestManager", "onResume....topDesc  null..");
            return;
        }

        if (needShowTips) {
            LogUtil.d("COM-PermissionRequestManager", "onResume....show.>");
            if (mPermissionHelper != null) {
                String requestPermission = mPermissionHelper.getCurrentPermission();
                LogUtil.d("COM-PermissionRequestManager", "onResume....show:" + requestPermission);
                String permissionName = null;
                String permissionDesc = null;

                // With an app caller, its titles are matched by position to its getPermissions
                // list; getPermissions is re-queried on each loop pass, so it should return the
                // same order every time.
                if(mPermissionInterface != null && curPermissionTitleDesc != null&& curPermissionTitleDesc.length > 0)
                {
                    int index = -1;
                    for(int i = 0; i < mPermissionInterface.getPermissions().length ;i++)
                    {
                        if(mPermissionInterface.getPermissions()[i].equals(requestPermission)) {
                            index = i;
                            break;
                        }
                    }
                    if( index != -1 && index < curPermissionTitleDesc.length)
                    {
                        // Each entry must split on single spaces into exactly two parts, name then
                        // description. Example: "Camera Scanning" shows; "Camera for scanning"
                        // gives three parts and hides the banner.
                        String[] titleDesc = curPermissionTitleDesc[index].split(" ");
                        if(titleDesc.length == 2)
                        {
                            permissionName = titleDesc[0];
                            permissionDesc = titleDesc[1];
                        }
                    }

                }else {
                    int id = -1;
                    // Built-in mapping to the text tables; both storage permissions share entry 1,
                    // and coarse location has no entry, so the banner hides while it is asked.
                    switch (requestPermission) {
                        case Manifest.permission.READ_PHONE_STATE:
                            id = 0;
                            break;
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        case Manifest.permission.READ_EXTERNAL_STORAGE:
                            id = 1;
                            break;
                        case Manifest.permission.ACCESS_FINE_LOCATION:
                            id = 2;
                            break;
                        default:
                            break;
                    }
                    if (id != -1) {
                        permissionName = permissionNames[id];
                        // Game and app tables differ only in the storage wording at index 1.
                        if(isGameApp())
                        {
                            permissionDesc = permissionContents[id];
                        }else {
                            permissionDesc = appPermissionContents[id];
                        }
                    }
                }
                // Both texts are required; a missing half hides the banner rather than showing a
                // partial one.
                if (!TextUtils.isEmpty(permissionName) && !TextUtils.isEmpty(permissionDesc)) {
                    LogUtil.d("COM-PermissionRequestManager", "onResume....show:" + permissionName + "<.permissionDesc.>" + permissionDesc);
                    topDesc.setVisibility(View.VISIBLE);
                    permissionNameTv.setText(permissionName);
                    permissionContentTv.setText(permissionDesc);
                } else {
                    LogUtil.d("COM-PermissionRequestManager", "当前权限未配置描述，隐藏权限描述..>" + requestPermission);
                    topDesc.setVisibility(View.GONE);
                }

            }

        } else {
            LogUtil.d("COM-PermissionRequestManager", "onResume....hide");
            topDesc.setVisibility(View.GONE);
        }
    }


    /**
     * Three parallel tables indexed 0 phone, 1 storage, 2 location, matching the switch in
     * checkCurPermission; all three must keep the same length and order.
     */
    static final String[] permissionNames = {"电话权限", "存储权限", "位置权限"};
    static final String[] permissionContents = {"请求获取您的设备唯一标识信息，读取电话状态\n目的是监测App用户异常、关联用户行为，保障网络和运营的安全",
            "请求申请读写外部存储器权限\n目的是在游戏中保存您的游戏数据并存储",
            "请求获取您的位置权限\n目的是为了给您提供更优质有用的服务"};

    static final String[] appPermissionContents = {"请求获取您的设备唯一标识信息，读取电话状态\n目的是监测App用户异常、关联用户行为，保障网络和运营的安全",
            "请求申请读写外部存储器权限\n目的是在应用中保存您的应用数据并存储",
            "请求获取您的位置权限\n目的是为了给您提供更优质有用的服务"};


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results arriving before any request built the helper are dropped.
        if (mPermissionHelper != null) {
            mPermissionHelper.handleRequestResult(requestCode, permissions, grantResults);
        }

    }


    private boolean isNoNeedPermissionChannel() {
        String channel = ChannelUtil.getInstance().getChannel();
        if (!TextUtils.isEmpty(channel) && (channel.contains(market_channel_google)
                || channel.contains(market_channel_oppo_foreign))) {
            LogUtil.d("COM-PermissionRequestManager", "当前市场渠道不主动申请权限..>" + channel);
            return true;
        }

        return false;
    }

    /**
     * 判断当前是否处于权限申请频率控制范围内
     */
    private boolean isAtPermissionFrequencyControl() {
        // Zero means no request has finished yet, which never counts as inside the window.
        long second = SharedPreferencesUtil.getInstance().getLong(PERMISSION_LAST_REQUEST_TIME, 0);
        LogUtil.d("COM-PermissionRequestManager", "isAtPermissionFrequencyControl second == " + second);
        if (second > 0) {
            long currentTime = System.currentTimeMillis() / 1000;
            long diffSecond = currentTime - second;
            // Integer division floors each step. Example: 30 hours gives 108000 s, 30 h, 1 day, so
            // the request is blocked; 49 hours gives 2 days and passes. A stored time up to a day
            // ahead of the clock also yields 0, since Java truncates toward zero.
            long diffDays = diffSecond / 3600 / 24;
            LogUtil.d("COM-PermissionRequestManager", "isAtPermissionFrequencyControl diff day == " + diffDays);
            if (diffDays < 2 && diffDays >= 0) {
                return true;
            }
        }
        return false;
    }



    @Override
    public void requestPermission(PermissionCallback permissionCallback) {
        // Skips the gate entirely, so a request starts whenever the activity is alive, even if one
        // already ran.
        requestAppPermission(permissionCallback, false);
    }

    @Override
    public void requestPermissionWithFrequencyLimit(PermissionCallback permissionCallback) {
        requestAppPermission(permissionCallback, true);
    }

    /**
     * Set by requestAppPermission and never cleared here, so once an app caller has registered,
     * its list and titles also drive later game-path requests and banners.
     */
    private PermissionCallback mPermissionInterface = null;
    /**
     * Titles parallel to the caller's getPermissions list, read by checkCurPermission; it is set
     * only when a request actually starts.
     */
    private String [] curPermissionTitleDesc = null;

    private void requestAppPermission(PermissionCallback _permissionInterface,boolean isCheckInitIsInLimit) {
        // mActivity comes only from checkRequestPermission, so a call made before it returns here
        // and the callback is never invoked.
        if (mActivity == null || mActivity.isFinishing()) {
            LogUtil.e("COM-PermissionRequestManager", "activity  为空 或 正在结束");
            return;
        }
        LogUtil.d("COM-PermissionRequestManager", "应用开始检查权限申请");

        // Set before the gate: its "nothing to request" check asks the helper, whose list is the caller's.
        mPermissionInterface = _permissionInterface;
        // The gate also finishes any pending startup listener through initAfterPermission on its
        // early exits, since they share that method.
        if (isCheckInitIsInLimit && checkInitIsInLimit()) {
            LogUtil.d("COM-PermissionRequestManager", "checkInitIsInLimit");
            // Nothing is asked for this caller, so it gets what it still lacks; a request still
            // asking answers it when it ends.
            if (!isAsking()) {
                initPermissionHelper();
                mPermissionInterface.onPermissionResult(mPermissionHelper.getPermissionsToRequest());
            }
            return;
        }


        initPermissionHelper();
        // Read before the banner and request start so the first checkCurPermission already has the
        // caller's titles.
        curPermissionTitleDesc = mPermissionInterface.getTitleDescs();
        initTopDescView();
        setLifecycleListener();

        startRequestPermission();
    }
}
