/*
 * Holds a process-wide DauAdsAppManager. initApplication creates every class listed under the
 * "app" key of ConfigManager's adapter classes through its public no-argument constructor. Each
 * created instance gets initApp(application), is kept in mDAUAdsAppList, and then gets
 * initAppPlatID once for each distinct platId across all configured zones. resume passes onResume
 * on to the kept instances. The base initApp, initAppPlatID and onResume are empty, so the created
 * classes do the work.
 */
package ad.mimo.nativeinters;

import android.app.Application;
import android.content.Context;

import ad.mimo.config.AdPlatConfig;
import ad.mimo.config.AdzBaseConfig;
import ad.mimo.manager.ConfigManager;
import ad.mimo.utils.AdLogger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DauAdsAppManager {
    static DauAdsAppManager instance;
    private static String TAG = "DAUAdsApp";

    private List<DauAdsAppManager> mDAUAdsAppList = new ArrayList<>();

    /**
     * Creates the instance lazily under a class lock and checks again inside it, so concurrent
     * first callers get the same object.
     */
    public static DauAdsAppManager getInstance() {
        if (instance == null) {
            synchronized (DauAdsAppManager.class) {
                if (instance == null) {
                    instance = new DauAdsAppManager();
                }
            }
        }
        return instance;
    }

    public void initApplication(Application application) {
        List<Class<?>> apps = ConfigManager.getInstance().getAdapterClass().get("app");
        AdLogger.LogDByDebug(TAG + " initAppComplete apps : " + apps);
        // A missing or empty "app" list leaves mDAUAdsAppList empty.
        if (apps == null || apps.size() < 1) {
            return;
        }
        Class[] arg = new Class[0];
        Constructor mConstructor = null;
        // Each class has its own try block. A missing public no-argument constructor, a failed
        // construction or a class that is not a DauAdsAppManager is logged and skips only that
        // class.
        for (int i = 0; i < apps.size(); i++) {
            try {
                Class<?> tempApp = apps.get(i);
                mConstructor = tempApp.getConstructor(arg);
                DauAdsAppManager appManager = (DauAdsAppManager) mConstructor.newInstance();
                appManager.initApp(application);
                mDAUAdsAppList.add(appManager);
                initApp(application, appManager);
            } catch (Exception e) {
                AdLogger.LogDByDebug(TAG + " initAppComplete Exception e : " + e.getMessage());
            }
        }
    }

    /**
     * The seen-id list is local to each call, so each instance gets each platId once. For example,
     * zones with plats [640, 521] and [640] give calls for 640 and 521 only. Null zones and zones
     * without plats are skipped.
     */
    private void initApp(Application application, DauAdsAppManager appManager) {
        Map<String, AdzBaseConfig> adzMap = ConfigManager.getInstance().adzConfigs;
        if (adzMap == null) {
            return;
        }
        List<Integer> list = new ArrayList<>();
        for (String key : adzMap.keySet()) {
            AdzBaseConfig adzConfig = adzMap.get(key);
            if (adzConfig == null) {
                continue;
            }
            List<AdPlatConfig> adPlatConfigs = adzConfig.adPlatDistribConfigs;
            if (adPlatConfigs == null || adPlatConfigs.size() < 1) {
                continue;
            }
            for (int i = 0; i < adPlatConfigs.size(); i++) {
                AdPlatConfig adPlatConfig = adPlatConfigs.get(i);
                if (list.contains(adPlatConfig.platId)) {
                    continue;
                }
                list.add(adPlatConfig.platId);
                appManager.initAppPlatID(application, adPlatConfig);
            }
        }
    }

    /**
     * @Description: 初始化各平台的应用信息
     */
    public void initApp(Application application) {

    }

    public void initAppPlatID(Application application, AdPlatConfig platConfig) {


    }

    /**
     * Instances are resumed in the order they were created.
     */
    public void resume(Context ctx) {
        if (mDAUAdsAppList != null && mDAUAdsAppList.size() > 0) {
            for (int i = 0; i < mDAUAdsAppList.size(); i++) {
                mDAUAdsAppList.get(i).onResume(ctx);
            }
        }
    }

    public void onResume(Context context) {


    }

}
