/*
 * Maps each service interface to a factory registered in the static block. The first getManager
 * call for a type builds the implementation and caches it in managers, and later calls return that
 * same instance. The factories map is filled only in the static block, and managers is touched
 * only inside the synchronized getManager, so concurrent first calls still share one instance.
 */
package com.weltaria.common.managers;

import com.lorlatra.common.anti_addiction.AntiAddictionManagerImpl;
import com.lorlatra.common.privacyv2.provider.PrivacyProviderImpl;
import com.weltaria.common.permission.PermissionRequestManagerImp;
import com.weltaria.route.privacy.PrivacyProvider;
import com.weltaria.route.upgrade.UpgradeProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The one registry through which the game reaches the SDK's managers and providers.
 * Each is made on its first request and kept.
 */
public class DBTClient {
    private static final Map<Class<?>, Supplier<?>> factories = new HashMap<>();
    private static final Map<Class<?>, Object> managers = new HashMap<>();

    static {
        register(AntiAddictionManager.class, AntiAddictionManagerImpl::new);
        register(PermissionRequestManager.class, PermissionRequestManagerImp::new);
        register(UpgradeProvider.class, app.upgrade.provider.UpgradeProviderImpl::new);
        register(PrivacyProvider.class, PrivacyProviderImpl::new);
        register(com.weltaria.route.feednative.FeedNativeProvider.class, com.weltaria.game.feed.FeedNativeProviderImpl::new);
    }

    private static <T> void register(Class<T> type, Supplier<? extends T> factory) {
        factories.put(type, factory);
    }

    public static synchronized <T> T getManager(Class<T> type) {
        Object manager = managers.get(type);
        // If a factory returns null, null is what gets cached, so the next call asks the factory
        // again.
        if (manager == null) {
            Supplier<?> factory = factories.get(type);
            if (factory == null) {
                // A type with no registered factory gives null rather than an exception.
                return null;
            }
            manager = factory.get();
            managers.put(type, manager);
        }
        return type.cast(manager);
    }
}
