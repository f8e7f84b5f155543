/*
 * Initialises the MiMo SDK once at app start for a fixed set of platform ids. It takes the app id
 * from the first comma-separated entry of the platform's adIdVals. Other platform ids are ignored.
 */
package ad.mimo.nativeinters;

import android.app.Application;

import ad.mimo.config.AdPlatConfig;
import ad.mimo.utils.AdLogger;

public class MimoAppInitializer extends DauAdsAppManager {

    private static String TAG = "MimoAdApp";

    @Override
    public void initAppPlatID(Application context, AdPlatConfig adPlatConfig) {

        // A second call after initialisation returns before parsing, so the first app id is the
        // one kept.
        if (MiMoSdkManager.getInstance().isInitialized()) {
            AdLogger.LogDByDebug(TAG + "已初始化");
            return;
        }

        switch (adPlatConfig.platId) {
            case 640:
            case 696:
            case 756:
            case 121:
            case 782:
            case 783:
            case 784:
            case 643:

                String adId = adPlatConfig.adIdVals;

                String[] appIds = adId.split(",");

                // Because String.split drops trailing empty strings, this is false only when
                // adIdVals is made of commas alone, such as ",".
                if (appIds.length > 0) {
                    String appId = appIds[0];
                    AdLogger.LogDByDebug(TAG + " initApp appid : " + appId);
                    MiMoSdkManager.getInstance().initSdk(context, appId, null);
                } else {
                    AdLogger.LogDByDebug(TAG + "初始化失败 appid null");
                }
                break;
        }
    }
}
