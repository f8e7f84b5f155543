/*
 * Connects the shared payment and login base class to the MiCommplatform SDK. The SDK is set up in
 * initInApplication. Login starts only after both init and initInGameFirstSceneLoadEnd have run,
 * and each login result is fanned out to the registered LoginDelegates. A successful login stores
 * uid and session and fires a signed server check that can start the under-age flow. newOrderInfo
 * creates a server order and feeds its number to buyProduct, which pays only when logged in. SDK
 * pay codes are mapped to success, cancel or a server-side order query. The shared flags isInit,
 * isLoad, isLogining, isLoginSuccess and mUserInfo decide what each entry point does.
 */
package com.weltaria.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.weltaria.common.AppType;
import com.weltaria.common.ConfigReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.RemoteConfig;
import com.weltaria.common.login.LoginDelegate;
import com.weltaria.common.login.UserInfo;
import com.weltaria.common.managers.AntiAddictionManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.net.HostManager;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.utils.BuildUtil;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.MessageUtils;
import com.weltaria.common.utils.PackageUtil;
import com.weltaria.common.utils.ToastUtil;
import com.weltaria.common.utils.LogUtil;
import com.weltaria.pay.DBTNetCallback;
import com.weltaria.pay.DBTPayNewOrderOut;
import com.weltaria.pay.PayData;
import com.weltaria.pay.PayManagerCom;
import com.weltaria.pay.PayOrderHelper;
import com.weltaria.pay.PaySqliteHelper;
import com.weltaria.pay.DbtApiIds;
import com.weltaria.pay.ResultCallback;
import com.tallara.dbtlogin.DBTLoginUtil;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class PayManager extends PayManagerCom {

    /**
     * Lazily created singleton; getInstance builds it on first call and returns the same object
     * afterwards.
     */
    private static PayManager payManager;
    /**
     * Receives every login result; created on demand, and addDelegate skips duplicates so a
     * delegate is notified once per result.
     */
    private List<LoginDelegate> delegateList;
    /**
     * Set by init, while isLoad is set by initInGameFirstSceneLoadEnd; whichever of the two runs
     * last triggers the login in doLazyLoadLogin.
     */
    private boolean isInit;
    private boolean isLoad;
    /**
     * Cached user from the last successful login; while non-null, initLogin replays success to
     * delegates instead of calling the SDK again.
     */
    private UserInfo mUserInfo;

    /**
     * Returns the HMAC-SHA1 of encryptText keyed with the UTF-8 bytes of encryptKey, as lowercase
     * hex; the 20-byte digest always gives 40 characters. Exceptions from the crypto provider
     * propagate to the caller.
     */
    public static String HmacSHA1Encrypt(String encryptText, String encryptKey)
            throws Exception {

        final String MAC_NAME = "HmacSHA1";
        final String ENCODING = "UTF-8";

        byte[] data = encryptKey.getBytes(ENCODING);
        //根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
        SecretKeySpec secretKey = new SecretKeySpec(data, MAC_NAME);
        //生成一个指定 Mac 算法 的 Mac 对象
        Mac mac = Mac.getInstance(MAC_NAME);
        //用给定密钥初始化 Mac 对象
        mac.init(secretKey);

        byte[] text = encryptText.getBytes(ENCODING);
        //完成 Mac 操作
        byte[] digest = mac.doFinal(text);
        return bytesToHexString(digest).toString();
    }

    /**
     * 转化成16进制字符串
     */
    public static StringBuilder bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // "%02x" pads and keeps two digits per byte, so byte 10 becomes "0a" and byte -1
            // becomes "ff" rather than a sign-extended value.
            sb.append(String.format("%02x", b));
        }
        return sb;
    }

    /**
     * Keeps the list free of duplicates using equals, so repeated thirdUserLogin calls with the
     * same delegate do not cause double callbacks.
     */
    private void addDelegate(LoginDelegate delegate) {
        if (delegateList == null) {
            delegateList = new ArrayList<LoginDelegate>();
        }
        if (!this.delegateList.contains(delegate)) {
            this.delegateList.add(delegate);
        }
    }

    // 请求的网络超时时间
    private static final int TIME_OUT = 2000;

    /**
     * Posts appId, session, uid and an HMAC signature as a form to the login-validate endpoint,
     * then waits for the reply on a background thread. Every failure is only logged; login success
     * has already been delivered before this runs.
     */
    private void checkIsAdult(final String uid, final String session) {
        try {
            final RequestFuture<String> future = RequestFuture.newFuture();
            HashMap<String, String> params = new HashMap<String, String>();
            String appId = ConfigReader.getConfig("XIAOMI_APPID", "xiaomiAppId", "XIAOMI_APPID");
            params.put("appId", appId);
            params.put("session", session);
            params.put("uid", uid);
            // 计算签名：使用系统服务端密钥生成signature
            String body = "appId=" + appId + "&session=" + session + "&uid=" + uid;
            String key = getPlatKey();
            String signature = HmacSHA1Encrypt(body, key);
            log("checkIsAdult signature：" + signature);
            params.put("signature", signature);
            // The same future serves as success and error listener, so a network error surfaces as
            // an exception from future.get.
            FormStringRequest request = new FormStringRequest(Request.Method.POST, HostManager.getInstance().getHost("xiaomi") + "/api/biz/service/loginvalidate", params, future, future);

            request.setTag("checkIsAdultThread");
            getQueue().add(request);
            // future.get blocks, and checkIsAdult is reached from the login callback on the UI
            // thread, so the wait is moved to its own thread.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // Waits at most TIME_OUT (2000 ms); a timeout or request error lands in
                        // the outer catch and is logged with no retry.
                        String s = future.get(TIME_OUT, TimeUnit.MILLISECONDS);
                        try {
                            JSONObject object = new JSONObject(s);
                            // optInt yields 0 when "adult" is absent or not numeric, so only an
                            // exact 408 starts the under-age check.
                            int adultFlag = object.optInt("adult");
                            if (408 == adultFlag) {
                                // 未成年用户
                                DBTClient.getManager(AntiAddictionManager.class).startUnderAgeCheck();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            LogUtil.error("COM-PayManagerCom", "parseJson....Error>" + ex.getMessage());
                        }
                        log("checkIsAdult 服务器返回：" + s);
                    } catch (Exception ex) {
                        log("checkIsAdult 服务器返回error1：" + ex.getMessage());
                    }
                }
            });
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
            log("checkIsAdult 服务器返回error2：" + e.getMessage());
        }
    }

    /**
     * Volley string request that sends paramsMap as the form body, with a 2000 ms timeout and zero
     * retries, so each call is a single attempt.
     */
    private class FormStringRequest extends StringRequest {
        private HashMap<String, String> paramsMap;

        public FormStringRequest(int method, String url, HashMap<String, String> paramsMap,
                                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.paramsMap = paramsMap;
            setRetryPolicy(new DefaultRetryPolicy(
                    TIME_OUT, // 超时时间
                    0, // 不重试
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // With no map, falls back to the base getParams.
            if (paramsMap != null) {
                return paramsMap;
            } else
                return super.getParams();
        }
    }

    /**
     * session and uid stay empty until a login callback reports code 0.
     */
    private String session = "";
    private String uid = "";

    private void checkLoginFailNetwork() {
        String net = NetUtil.getNetType(UserApp.curApp().getMainAct());
        if (net.equals("")) {
            // 网络异常，登录失败
            ToastUtil.getInstance().showToast(UserApp.curApp().getMainAct(), "网络异常,登录失败", false);
        }
    }

    /**
     * Notifies the base class first, then every delegate. On failure the network check runs once
     * per delegate, so with two delegates and no network the toast is shown twice.
     */
    private void deliverDelegateResult(boolean toGame, UserInfo userInfo, int code, String msg) {
        if (delegateList == null) {
            delegateList = new ArrayList<LoginDelegate>();
        }
        super.onLoginResult(toGame);
        if (delegateList.size() > 0) {
            for (LoginDelegate listener : delegateList) {
                if (toGame) {
                    listener.onLoginSuccess(userInfo);
                } else {
                    checkLoginFailNetwork();
                    listener.onLoginFailed(code, msg);
                }
            }
        }
    }

    /**
     * Starts login only when both isInit and isLoad are true; the context argument is not used
     * here.
     */
    private void doLazyLoadLogin(Context context) {
        log("doLazyLoadLogin---isInit:" + isInit + ",isLoad:" + isLoad);
        if (isInit && isLoad) {
            initLogin();
        }
    }

    private SharedPreferences sharedPreferences;

    /**
     * 是否已同意隐私协议
     */
    private boolean getAlreadyAgree() {
        if (sharedPreferences == null) {
            // 使用我们自己的sdk 的SharedPreferences
            sharedPreferences = UserApp.curApp().getSharedPreferences("DBTPrivacy", Context.MODE_PRIVATE);
        }
        return sharedPreferences.getBoolean("alreadyAgreeFlag", false);
    }

    public static PayManager getInstance() {
        if (payManager == null) {
            payManager = new PayManager();
        }
        return payManager;
    }

    /**
     * SDK-type apps read the description from DbtApiIds; other apps read it from the PayConstant
     * tables through getProductDesc.
     */
    private String getProductDescTotal(String productID) {
        String dest = "";
        if (AppType.SDK.equals(UserAppHelper.getAppType())) {
            dest += DbtApiIds.getInstance().getPayItem(productID).getProductDesc();
        } else {
            dest = getProductDesc(productID);
        }
        return dest;
    }

    private String getProductNameTotal(String productID) {
        String dest = "";
        if (AppType.SDK.equals(UserAppHelper.getAppType())) {
            dest = DbtApiIds.getInstance().getPayItem(productID).getProductName();
        } else {
            dest = getProductName(productID);
        }
        return dest;
    }

    /**
     * 获得商品编号
     */
    private int getProductNo(String productID) {
        int no = -1;
        for (int i = 0; i < PayConstant.PayItemIds.length; i++) {
            if (PayConstant.PayItemIds[i].contains(productID)) {
                no = i;
                break;
            }
        }
        return no;
    }

    /**
     * Test builds always price at "0.01". Otherwise the numeric price is turned into a string
     * through concatenation with "".
     */
    private String getProductPriceTotal(String productID) {
        String dest = "";
        if (BuildUtil.isTestBuild()) {
            dest = "0.01";
        } else {
            if (AppType.SDK.equals(UserAppHelper.getAppType())) {
                dest += DbtApiIds.getInstance().getPayItem(productID).getPrice();
            } else {
                dest += getProductPrice(productID);
            }
        }
        return dest;
    }

    private RequestQueue queue;

    /**
     * Prefers the shared VolleySingleton queue. If that is null, a new queue is returned but not
     * stored, so the next call builds another one.
     */
    private RequestQueue getQueue() {
        if (queue == null) {
            queue = VolleySingleton.getInstance(mContext.getApplicationContext()).getRequestQueue();
            if (queue == null) {
                return Volley.newRequestQueue(mContext);
            }
        }

        return queue;
    }

    /**
     * Tells the SDK the user has agreed, then does one of three things. It replays a cached
     * success, returns while a login is still in flight, or clears isRetryLogin and starts a fresh
     * SDK login.
     */
    private void initLogin() {
        log("initLogin");
        // 通知SDK用户已同意协议
        MiCommplatform.getInstance().onUserAgreed(UserAppHelper.getInstance().
                getMainAct());
        if (mUserInfo != null) {
            deliverDelegateResult(true, mUserInfo, 0, "");
            return;
        } else {
            if (isLogining) {
                //正在登录中
                return;
            }
            isRetryLogin = false;
            miLogin();
        }
    }

    private void log(String message) {
        UserApp.LogD("PayManager", message);
    }

    /**
     * isLogining is set before the SDK call so that overlapping initLogin calls return early. The
     * callback is moved to the UI thread before any state changes.
     */
    private void miLogin() {
        isLogining = true;
        log("开始登陆");
        MiCommplatform.getInstance().miLogin((Activity) mContext, new OnLoginProcessListener() {
            public void finishLoginProcess(final int code, final MiAccountInfo uInfo) {
                log("登陆回调.......>" + code);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        switch (code) {
                            // Only logs; isLogining stays true, so later initLogin calls are
                            // ignored until another callback arrives.
                            case -18006:
                                log("登录操作正在进行中");
                                break;
                            case 0: {
                                log("登陆成功");
                                isLoginSuccess = true;
                                uid = uInfo.getUid();
                                session = uInfo.getSessionId();
                                String name = uInfo.getNikename();
                                log("uid:" + uid);
                                log("name:" + name);
                                // UserInfo is built and delegates are told only if some delegate
                                // list exists. With none, mUserInfo stays null, although
                                // isLoginSuccess is already true.
                                if (delegateList != null) {
                                    mUserInfo = new UserInfo();
                                    mUserInfo.userId = uid;
                                    mUserInfo.userName = name;
                                    deliverDelegateResult(true, mUserInfo, 0, "");
                                }
                                isLogining = false;
                                // Runs after isLogining is cleared; its outcome never changes the
                                // login result already delivered.
                                checkIsAdult(uid, session);
                                break;
                            }
                            // -102, -12 and every unlisted code all report failure to delegates
                            // with code 0 and the same message.
                            case -102:
                                log("登陆失败");
                                isLoginSuccess = false;
                                deliverDelegateResult(false, null, 0, "登入失败");
                                isLogining = false;
                                break;
                            case -12:
                                log("取消登录");
                                isLoginSuccess = false;
                                deliverDelegateResult(false, null, 0, "登入失败");
                                isLogining = false;
                                break;
                            default:
                                // 登陆失败
                                log("登录异常");
                                isLoginSuccess = false;
                                deliverDelegateResult(false, null, 0, "登入失败");
                                isLogining = false;
                                break;
                        }
                        afterLogin = true;
                    }
                });
            }
        });
    }

    /**
     * Gates buyProduct. It is set by every login callback except -18006 and reset by
     * initInApplication.
     */
    private boolean isLoginSuccess = false;

    /**
     * When true, buyProduct fails the order at once instead of starting a login. Both initLogin
     * and initInApplication set it to false.
     */
    private boolean isRetryLogin = false;

    /**
     * 支付未成功时向服务器查询订单结果
     */
    private void payFailNeedCheckByService(final String orderID) {
        PaymentQueryIn inPara = new PaymentQueryIn();
        inPara.setAppId(0);
        inPara.setOrderNos(orderID);
        PaymentQueryTask task = new PaymentQueryTask(mContext, new PaymentQueryCallback() {
            @Override
            public void onResultSuccess(String resultCode, String objValue) {
                log("支付成功");
                platSucceed(orderID, "");
            }

            @Override
            public void onResultFail(String resultCode, String resultMsg) {
                log("重新查询服务器还是失败");
                payFailed(orderID, "支付失败", true);
            }

            @Override
            public void onResultError(String errorMsg) {
                log("支付异常");
                payFailed(orderID, "支付失败", errorMsg, true);
            }
        });
        task.execute(inPara);
    }

    /**
     * Passes orderId as both the order number and the platform order number to platSucceed.
     */
    private void paySuccess(String orderId, String productID) {
        platSucceed(orderId, orderId);
    }

    /**
     * Saves a PayData row locally before launching the SDK purchase. The price string is parsed
     * with 0.0 as the fallback for unparsable text.
     */
    private void doBuyProduct(final String productID, final String orderID) {
        log("开始调用支付");
        PayData payData = new PayData();
        payData.orderNum = orderID;
        payData.pltOrderNum = "";
        payData.productId = productID;
        payData.productDesc = getProductDescTotal(productID);
        payData.productPrice = (float) MessageUtils.toDouble(getProductPriceTotal(productID), 0.0);
        PaySqliteHelper.getInstance(mContext).insertPayData(payData);

        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(orderID);
        miBuyInfo.setCpUserInfo(UserApp.getAppSecret(mContext));
        // 测试包改价测试
        boolean isTestBuild = BuildUtil.isTestBuild();
        log("isTestBuild:" + isTestBuild);
        // Test builds pay with the SKU from remote config "XiaoMiPayTestSku". When that value is
        // empty a toast warns, but the purchase still goes ahead with the empty code.
        if (isTestBuild) {
            String testPaySku = RemoteConfig.getString("XiaoMiPayTestSku", "");
            log("testPaySku:" + testPaySku);
            if (TextUtils.isEmpty(testPaySku)) {
                ToastUtil.getInstance().showToast(mContext, "0.01的测试sku为空,请检查", false);
            }
            miBuyInfo.setProductCode(testPaySku);
        } else {
            miBuyInfo.setProductCode(productID);
        }
        miBuyInfo.setCount(1);

        MiCommplatform.getInstance().miUniPay((Activity) mContext, miBuyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code) {
                // Code 0 succeeds and -18004 cancels; -18003 and any unlisted code fall through to
                // the server query. -18006 leaves the pay status untouched.
                switch (code) {
                    case -18006:
                        // 不做处理
                        break;
                    case 0:
                        //充值成功
                        log("购买成功");
                        paySuccess(orderID, orderID);
                        break;
                    case -18004:
                        // 取消cancel
                        log("取消购买");
                        payFailed(orderID, "取消购买", true);
                        break;
                    case -18003:
                        // 支付失败
                        log("购买失败");
                        payFailNeedCheckByService(orderID);
                        break;
                    default:
                        //其他原因，支付结果未知, 此时需要查询服务器
                        log("购买失败");
                        payFailNeedCheckByService(orderID);
                        break;
                }
            }
        });
    }

    @Override
    public void buyProduct(String productID, final String orderID) {
        super.buyProduct(productID, orderID);
        setPayStatus(PAY_STATUS_PAYING);
        if (TextUtils.isEmpty(getProductNameTotal(productID))) {
            payFailed(orderID, "警告,购买商品未配置,平台组程序员修改", false);
            return;
        }
        if (isLoginSuccess) {
            log("登录成功开始调用支付");
            doBuyProduct(productID, orderID);
        } else {
            if (isRetryLogin) {
                // 再次登录，登录仍然失败
                log("初始化没有完成导致登录没有成功，重试登录中，此次支付作废");
                payFailed(orderID, "购买失败", true);
            } else {
                // 登录异常处理，重新登录
                log("初始化完成但登录没有成功，继续登录并支付");
                initLogin();
            }
        }
    }

    @Override
    public boolean canJumpStoreComment() {
        marketApp = CommonUtil.getChannelApp();
        boolean isInstall = PackageUtil.getInstance().isAppInstalled(mContext, marketApp);
        log("canJumpStoreComment..>" + marketApp + "<.install.>" + isInstall);
        return isInstall;
    }

    private String marketApp;

    @Override
    public void exit(final Context activity) {
        super.exit(activity);
        log("退出游戏");
        // 调用SDK的退出接口
        MiCommplatform.getInstance().miAppExit((Activity) activity, new OnExitListner() {
            public void onExit(int code) {
                log("onExit---code:" + code);
                if (code == 10001) {
                    exitGame(activity);
                }
            }
        });
    }

    @Override
    public String getPlatKey() {
        return ConfigReader.getConfig("XIAOMI_SECRET", "xiaomiSecret", "XIAOMI_SECRET");
    }

    @Override
    public String getProductDesc(String productID) {
        String s = "";
        int no = getProductNo(productID);
        if (PayConstant.PayItemDescs.length > no && no >= 0) {
            s = PayConstant.PayItemDescs[no];
        }
        return s;
    }

    @Override
    public String getProductName(String productID) {
        String s = "";
        int no = getProductNo(productID);
        if (PayConstant.PayItemTitles.length > no && no >= 0) {
            s = PayConstant.PayItemTitles[no];
        }
        return s;
    }

    @Override
    public int getMarketType() {
        return 8;
    }

    @Override
    public float getProductPrice(String productID) {
        log("getProductPrice---productID:" + productID);
        float r = 0;
        int no = getProductNo(productID);
        if (PayConstant.PayItemPrices.length > no && no >= 0) {
            String s = PayConstant.PayItemPrices[no];
            r = (float) MessageUtils.toDouble(s, 0.0);
        }
        return r;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        init(context, true);
    }

    @Override
    public void init(Context context, boolean debug) {
        super.init(context, debug);
        log("init");
        isInit = true;
        doLazyLoadLogin(context);
    }

    @Override
    public void initInApplication(Application application) {
        super.initInApplication(application);
        if (AdsContantReader.getAdsContantValueInt("XmPaySDKType", 0) == 1) {
            MiCommplatform.setNeedCheckPayment(false);
        }
        isLoginSuccess = false;
        isRetryLogin = false;
        // 小米应用信息
        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(ConfigReader.getConfig("XIAOMI_APPID",
                "xiaomiAppId", "XIAOMI_APPID"));
        appInfo.setAppKey(ConfigReader.getConfig("XIAOMI_APPKEY",
                "xiaomiAppKey", "XIAOMI_APPKEY"));
        MiCommplatform.Init(application, appInfo);
    }

    @Override
    public void initInGameFirstSceneLoadEnd(Context context) {
        super.initInGameFirstSceneLoadEnd(context);
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DBTLoginUtil.getInstance().forceLogin(activity);
            }
        });
        log("initInGameFirstSceneLoadEnd");
        isLoad = true;
        doLazyLoadLogin(context);
    }

    @Override
    public void jumpStoreComment() {
        try {
            if (TextUtils.isEmpty(marketApp)) {
                marketApp = CommonUtil.getChannelApp();
            }
            String url = String.format("market://details?id=%s", mContext.getPackageName());
            log("jumpStoreComment url..>" + url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage(marketApp);
            intent.setData(Uri.parse(url));
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void newOrderInfo(final String productID, String cpOrderId, final ResultCallback<String> result) {
        log("newOrderInfo---productID:" + productID);
        String name = getProductNameTotal(productID);
        String desc = getProductDescTotal(productID);
        float price = (float) MessageUtils.toDouble(getProductPriceTotal(productID), 0.0);

        PayOrderHelper.createOrder(mContext, productID, name, desc, price, "xiaomi", cpOrderId, new DBTNetCallback<DBTPayNewOrderOut>() {
            @Override
            public void onFailed(String error, String msg) {
                result.result("");
                payFailed("", "支付失败", "create order fail", false);
            }

            @Override
            public void onSuccess(DBTPayNewOrderOut out) {
                String orderId = out.getOrderNo();
                result.result(orderId);
                buyProduct(productID, orderId);
            }
        });
    }

    @Override
    public boolean supportExit() {
        return true;
    }

    @Override
    public void thirdUserLogin(final LoginDelegate delegate) {
        super.thirdUserLogin(delegate);
        addDelegate(delegate);
        initLogin();
    }

    private boolean afterLogin = false;

    /**
     * True from miLogin until a callback other than -18006 clears it.
     */
    private boolean isLogining = false;
}
