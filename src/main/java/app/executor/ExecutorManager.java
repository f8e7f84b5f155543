/*
 * Keeps one lazily created process-wide instance whose init unpacks the bundled image archives
 * through AssetsImageLoader. Two static MetricsSnapshot fields are returned by accessors that
 * ignore their Context argument.
 */
package app.executor;

import android.content.Context;

import app.assets.AssetsImageLoader;
import app.executor.model.MetricsSnapshot;

import java.util.concurrent.Executors;

public class ExecutorManager {
    private static ExecutorManager instance;
    private static MetricsSnapshot primaryLoader;
    private static MetricsSnapshot secondaryLoader;
    
    public ExecutorManager() {
        // The created executor is not kept
        Executors.newScheduledThreadPool(1);
    }

    /**
     * The second null check, made under the class lock, stops two threads that both saw null from
     * each creating an instance.
     */
    public static ExecutorManager getInstance() {
        if (instance == null) {
            synchronized (ExecutorManager.class) {
                if (instance == null) {
                    instance = new ExecutorManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * The context is unused; the method returns the shared static field as it stands.
     */
    public MetricsSnapshot getSecondaryLoader(Context context) {
		return secondaryLoader;
	}
    
    public MetricsSnapshot getPrimaryLoader(Context context) {
		return primaryLoader;
	}
    
    /** Starts the local house-ad resources: the images shipped as asset zips are unpacked. */
    public void init(Context context) {
        AssetsImageLoader.preloadLocalImages(context);
    }
}
