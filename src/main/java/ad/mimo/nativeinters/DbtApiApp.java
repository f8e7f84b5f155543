/*
 * Application hook that sets up the local API ad resources when the app starts and again on every
 * resume. Both paths read the HideLocalApi config flag, which defaults to false. When the flag is
 * set, old asset images are deleted; otherwise the shared ExecutorManager is initialised with the
 * given context.
 */
package ad.mimo.nativeinters;

import android.app.Application;
import android.content.Context;

import com.weltaria.common.ConfigHelper;

import app.assets.AssetsImageLoader;
import app.executor.ExecutorManager;
import ad.mimo.utils.AdLogger;

public class DbtApiApp extends DauAdsAppManager {
    private static String TAG = "DBTApiApp";

    @Override
    public void initApp(Application app) {
        AdLogger.LogD(TAG + " initApp");

        Context ctx = app.getBaseContext();
        initApiSdk(ctx);
    }

    @Override
    public void onResume(Context context) {

        AdLogger.LogD(TAG + " onResume");
        initApiSdk(context);

    }

    private void initApiSdk(Context context){
        boolean hideLocalApi = ConfigHelper.getBoolean("HideLocalApi", false);
        if (hideLocalApi) {
            AssetsImageLoader.deleteOldSource();
        } else {
            ExecutorManager.getInstance().init(context);
        }
    }

}
