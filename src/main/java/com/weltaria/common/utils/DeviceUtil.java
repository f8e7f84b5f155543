/*
 * Gives device facts. getDeviceId falls back from the IMEI to the Android id to the SDK's stored
 * id, so it never returns an empty string.
 */
package com.weltaria.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.weltaria.common.UserApp;

/** Device facts (DeviceUtils is the same). */
public class DeviceUtil {
    public static boolean isTabletDevice(Context context) {
        // LARGE and XLARGE screen classes count as tablets, while NORMAL and SMALL do not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The IMEI when the system gives it, else "". */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI() {
        try {
            TelephonyManager tm = (TelephonyManager) UserApp.curApp().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // Without the phone permission, getDeviceId throws a SecurityException, which ends up
            // here as "".
            return "";
        }
    }

    /** The IMEI first when useImei and the system gives it, else the Android id, else the SDK's own id. */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(boolean useImei) {
        // With useImei false, the IMEI is not read at all.
        String id = useImei ? getIMEI() : "";
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(UserApp.curApp().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return TextUtils.isEmpty(id) ? DbtIdHelper.getInstance().getDbtId() : id;
    }
}
