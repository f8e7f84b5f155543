/*
 * Runs one ad zone's rotation for the game and relays adapter events. The rotation asks
 * newDAUAdsdapter for each adapter, which builds it by reflection on the main looper and passes
 * this controller as its listener, so all adapter callbacks land here. Each callback goes to the
 * owner only when the owner implements the matching interface. Closes are also handed to the
 * rotation through onAdClosed before the owner hears of them.
 */
package ad.rotation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import ad.mimo.config.AdPlatConfig;
import ad.mimo.config.AdzBaseConfig;
import ad.mimo.listener.AdBannerCallback;
import ad.mimo.listener.AdCoreListener;
import ad.mimo.listener.AdEventListener;
import ad.mimo.listener.AdListener;
import ad.mimo.listener.AdVideoCallback;
import ad.mimo.nativeinters.AdPlatformBase;
import ad.mimo.nativeinters.NativeAdBinder;
import ad.mimo.utils.AdLogger;

/**
 * The controller the game creates for one ad zone: the waterfall rotation over the zone's platforms.
 * It builds each adapter on the main looper, listens to it, hands a close back to the rotation, and
 * hands every event on to the owner's listener (whichever of AdListener, AdBannerCallback,
 * AdVideoCallback, AdCoreListener it is).
 */
public class RealTimeAdController extends RotationAdController implements AdEventListener, AdBannerCallback, AdVideoCallback, AdCoreListener {
    private final ViewGroup rootView;
    private final Object owner;
    private ShowListener showListener;

    /**
     * @param context  the activity the ads show in
     * @param zone     the zone (ConfigManager's adzConfigs)
     * @param rootView the container of banners and splashes, or null
     * @param owner    the owner's listener, or null
     */
    public RealTimeAdController(Context context, AdzBaseConfig zone, ViewGroup rootView, Object owner) {
        // config must be set before init, which reads config.adzType to choose the adapter
        // classes.
        this.config = zone;
        this.rootView = rootView;
        // A null owner, or one implementing none of the listener interfaces, receives no events.
        this.owner = owner;
        init(context);
    }

    @Override
    public void startRequestAd(int adsCount, ShowListener showListener) {
        // Kept so that notifyReceiveAdFailed can report failures to it; a later call replaces the
        // previous listener.
        this.showListener = showListener;
        super.startRequestAd(adsCount, showListener);
    }

    @Override
    protected void notifyReceiveAdFailed(String error) {
        AdLogger.LogDByDebug(TAG + "-" + AdType + " failed: " + error);
        // With no show listener set, a failure is only logged.
        if (showListener != null) {
            showListener.onAdFailedToShow(error);
        }
    }

    /** Builds the adapter on the main looper: adapters bind handlers to the thread that builds them. */
    @Override
    protected AdPlatformBase newDAUAdsdapter(final Class<?> adpClass, final AdPlatConfig adPlatConfig) {
        FutureTask<AdPlatformBase> build = new FutureTask<>(new Callable<AdPlatformBase>() {
            @Override
            public AdPlatformBase call() throws Exception {
                // Takes the first public constructor, in reflection's order, whose shape matches:
                // a five-argument one gets the container first, and a four-argument one starts
                // from the context.
                for (Constructor<?> c : adpClass.getConstructors()) {
                    Class<?>[] p = c.getParameterTypes();
                    if (p.length == 5 && p[0] == ViewGroup.class) {
                        // rootView can be null here when the zone has no container.
                        return (AdPlatformBase) c.newInstance(rootView, ctx, config, adPlatConfig, RealTimeAdController.this);
                    }
                    if (p.length == 4 && p[0] == Context.class) {
                        return (AdPlatformBase) c.newInstance(ctx, config, adPlatConfig, RealTimeAdController.this);
                    }
                }
                // Thrown inside the task, so get below sees it wrapped and rethrows it as
                // IllegalStateException.
                throw new IllegalArgumentException("no adapter constructor in " + adpClass);
            }
        });
        // On the main thread the task runs directly, because posting it and then blocking in get
        // on that same thread would never return.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            build.run();
        } else {
            // From any other thread the caller blocks in get until the main looper has run the
            // task.
            new Handler(Looper.getMainLooper()).post(build);
        }
        try {
            return build.get();
        } catch (Exception e) {
            // Interruption, a failing constructor or a missing one all surface here as one
            // IllegalStateException with the cause attached.
            throw new IllegalStateException("adapter " + adpClass.getName() + " not built", e);
        }
    }

    @Override
    public void onReceiveAdSuccess(AdPlatformBase adapter) {
        // Each event family is checked on its own, so one owner implementing several interfaces
        // receives all of them.
        if (owner instanceof AdListener) {
            ((AdListener) owner).onReceiveAdSuccess(adapter);
        }
    }

    @Override
    public void onReceiveAdFailed(AdPlatformBase adapter, String error) {
        if (owner instanceof AdListener) {
            ((AdListener) owner).onReceiveAdFailed(adapter, error);
        }
    }

    @Override
    public void onShowAd(AdPlatformBase adapter) {
        if (owner instanceof AdListener) {
            ((AdListener) owner).onShowAd(adapter);
        }
    }

    @Override
    public void onClickAd(AdPlatformBase adapter) {
        if (owner instanceof AdListener) {
            ((AdListener) owner).onClickAd(adapter);
        }
    }

    @Override
    public void onCloseAd(AdPlatformBase adapter) {
        // The rotation learns of the close before the owner does.
        onAdClosed(adapter);
        if (owner instanceof AdListener) {
            ((AdListener) owner).onCloseAd(adapter);
        }
    }

    @Override
    public void onVideoStarted(AdPlatformBase adapter) {
        if (owner instanceof AdVideoCallback) {
            ((AdVideoCallback) owner).onVideoStarted(adapter);
        }
    }

    @Override
    public void onVideoCompleted(AdPlatformBase adapter) {
        if (owner instanceof AdVideoCallback) {
            ((AdVideoCallback) owner).onVideoCompleted(adapter);
        }
    }

    @Override
    public void onVideoRewarded(AdPlatformBase adapter, String reward) {
        if (owner instanceof AdVideoCallback) {
            ((AdVideoCallback) owner).onVideoRewarded(adapter, reward);
        }
    }

    @Override
    public void onReceiveNativeAdSuccess(AdPlatformBase adapter, List<NativeAdBinder> binders) {
        if (owner instanceof AdCoreListener) {
            ((AdCoreListener) owner).onReceiveNativeAdSuccess(adapter, binders);
        }
    }

    @Override
    public void onReceiveNativeAdFailed(AdPlatformBase adapter, String error) {
        if (owner instanceof AdCoreListener) {
            ((AdCoreListener) owner).onReceiveNativeAdFailed(adapter, error);
        }
    }

    @Override
    public void onShowNativeAd(AdPlatformBase adapter) {
        if (owner instanceof AdCoreListener) {
            ((AdCoreListener) owner).onShowNativeAd(adapter);
        }
    }

    @Override
    public void onClickNativeAd(AdPlatformBase adapter) {
        if (owner instanceof AdCoreListener) {
            ((AdCoreListener) owner).onClickNativeAd(adapter);
        }
    }
}
