/*
 * Validates the online icon ad configuration by parsing it as a JSON object and logging a verdict
 * for each numbered entry i1, i2, and so on. It returns false only when the text fails to parse or
 * gives an empty object. Otherwise it returns true, whatever verdict each entry got.
 */
package com.weltaria.game.ads.icon;

import android.os.Build;

import com.weltaria.common.UserApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class IconAdsChecker {

    public boolean checkConfig(final String config, String desc) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(config);
        } catch (JSONException ignored) {
        }

        if (null == obj || obj.length() == 0) {
            UserApp.LogD("IconAdsConfigChecker", String.format(Locale.ENGLISH,
                    "(%s):在线参数(DBTNewFeedIconInfo)解析失败,获取到的配置内如为:\n%s", desc, config));
            return false;
        }

        // Keys are probed in sequence and the first gap ends the scan. For
        // {"i1":..,"i2":..,"x":..} it checks i1 and i2, stops at i3, and never visits x.
        int index = 1;
        while (true) {
            String tag = "i" + index;
            try {
                // 缺少该键时抛出 JSONException 并结束遍历
                obj.getString(tag);

                String error = null;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    error = "低于16的手机固定不显示";
                }

                if (null != error) {
                    UserApp.LogD("IconAdsConfigChecker", String.format(Locale.ENGLISH,
                            "(%s)%s无效,原因是:%s", desc, tag, error));
                } else {
                    UserApp.LogD("IconAdsConfigChecker", String.format(Locale.ENGLISH,
                            "(%s)%s有效", desc, tag));
                }
            } catch (JSONException ignored) {
                break;
            }
            index++;
        }
        return true;
    }
}
