/*
 * Asks the remote config service whether an update is offered. fetchUpdateStrategy builds a JSON
 * description of this install and encodes it into a single form parameter. It posts that parameter
 * through the shared requester. A non-empty reply is decrypted, parsed into an UpdateApp and
 * passed to onUpdateAvailable, while errors and empty replies go to onFailure. The callback may be
 * null, in which case results are dropped.
 */
package app.update.colleague;

import android.text.TextUtils;

import app.update.callback.ResponseCallback;
import app.update.callback.UpdateCallback;
import app.update.core.UpdateApi;

import com.google.gson.Gson;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.net.HostManager;
import com.weltaria.common.utils.AppLaunchUtil;
import com.weltaria.common.utils.AppVersionHelper;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.CryptUtil;
import com.weltaria.common.utils.DbtIdHelper;
import com.weltaria.common.utils.LogUtil;
import com.weltaria.common.utils.ParamEncoder;
import com.tallara.appupdate.data.UpdateApp;
import com.tallara.appupdate.data.UpdateAppBean;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the update strategy from the remote config service.
 */
public class ConfigColleague extends BaseColleague {

    private String platformCode = "1";
    /**
     * Service name passed to HostManager to pick the base host for the request URL.
     */
    private String serviceName = "remotecfg";

    //params
    private String pkgKey = "pkg";
    /**
     * Field names inside the JSON payload before encoding; only encodeDataKey is used as an actual
     * request parameter name.
     */
    private String dbtIdKey = "dbtId";
    private String channelKey = "chnl";
    private String platformKey = "platform";
    private String apiVersionKey = "apiVersion";
    private String testModeKey = "isTestMode";
    private String firstPlayTimeKey = "firstPlayTime";
    private String currentVersionKey = "currentVersion";
    private String encodeDataKey = "ENCODE_DATA";

    public ConfigColleague(UpdateApi requester) {
        super(requester);
    }

    /**
     * Returns the bean built from the "data" object only when "code" is 0. Any other code, or any
     * exception (which is logged), yields the freshly created empty UpdateAppBean, so the caller
     * receives a bean rather than null. A missing "code" reads as 0 through optInt and is treated
     * as success.
     */
    private UpdateApp parseUpdateApp(String result) {
        UpdateApp updateApp = new UpdateAppBean();
        try {
            JSONObject object = new JSONObject(result);
            int code = object.optInt("code");
            if (code == 0) {
                JSONObject jsonObject = object.getJSONObject("data");
                if (null != jsonObject) {
                    Gson gson = new Gson();
                    updateApp = gson.fromJson(jsonObject.toString(), UpdateAppBean.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("Update-ConfigColleague", "parseJson error" + e.getMessage());
        }
        return updateApp;
    }

    /**
     * 构建请求参数
     */
    private HashMap<String, String> buildRequestParams() {
        // On success the method returns realParams holding one entry, the encoded JSON under
        // encodeDataKey. If any put throws JSONException, the empty params map is returned instead
        // and the request goes out with no fields.
        JSONObject jsonObject = new JSONObject();
        HashMap<String, String> params = new HashMap<>();
        try {
            jsonObject.put(platformKey, platformCode);
            jsonObject.put(apiVersionKey, 2.0);
            jsonObject.put(testModeKey, LogUtil.isTestMode() ? 1 : 0);
            jsonObject.put(dbtIdKey, DbtIdHelper.getInstance().getDbtId());
            jsonObject.put(pkgKey, CommonUtil.getAppPkgName(UserAppHelper.curApp()));
            jsonObject.put(channelKey, ChannelUtil.getInstance().getChannel());
            jsonObject.put(currentVersionKey, AppVersionHelper.getInstance().getVersionName(UserAppHelper.curApp()));
            jsonObject.put(firstPlayTimeKey, AppLaunchUtil.getFirstPlayTime(UserAppHelper.curApp()));
            String jsonStr = jsonObject.toString();
            LogUtil.debug("Update-ConfigColleague", "request json before encode : " + jsonStr);
            HashMap<String, String> realParams = new HashMap<>();
            // The whole JSON string is replaced by its encoded form, so the server receives one
            // parameter rather than the individual fields.
            jsonStr = ParamEncoder.encode(jsonStr);
            realParams.put(encodeDataKey, jsonStr);
            LogUtil.debug("Update-ConfigColleague", "request json after encode : " + jsonStr);
            return realParams;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 获取更新策略
     */
    public void fetchUpdateStrategy(final UpdateCallback callback) {
        // The URL is the host resolved for serviceName plus a fixed path; a host value H gives
        // H/DbtRemoteConfig/appUpgrade/getStrategyInfo.
        String host = HostManager.getInstance().getHost(serviceName);
        String url = host + "/DbtRemoteConfig" + "/appUpgrade/getStrategyInfo";
        final HashMap<String, String> reqParams = buildRequestParams();
        requester.postRequest(url, reqParams, new ResponseCallback() {
            @Override
            public void onError(String error) {
                LogUtil.debug("Update-ConfigColleague", "onError error : " + error);
                if (callback != null) {
                    callback.onFailure(error);
                }
            }

            @Override
            public void onResponse(String result) {
                LogUtil.debug("Update-ConfigColleague", "onResponse result before encode : " + result);
                // Only a non-empty body is decrypted and parsed. A parse failure still reaches
                // onUpdateAvailable, carrying the empty bean from parseUpdateApp, and not
                // onFailure.
                if (!TextUtils.isEmpty(result)) {
                    result = CryptUtil.decrypt(result, "YOUR_DECRYPT_KEY", null);
                    LogUtil.debug("Update-ConfigColleague", "onResponse result after decrypt : " + result);
                    UpdateApp updateApp = parseUpdateApp(result);
                    if (callback != null) {
                        callback.onUpdateAvailable(updateApp);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure("Response result is empty");
                    }
                }

            }
        });
    }

}
