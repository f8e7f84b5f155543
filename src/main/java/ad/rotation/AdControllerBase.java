/*
 * Base of the zone controllers. init turns the zone's numeric ad type into its name and fetches
 * that type's adapter classes from ConfigManager, and getAdapterClass then matches a platform id
 * against public static fields read by reflection. The report methods only write debug log lines
 * tagged with the type name and zone id.
 */
package ad.rotation;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ad.mimo.config.AdzBaseConfig;
import ad.mimo.manager.ConfigManager;
import ad.mimo.nativeinters.DbtApiIds;
import ad.mimo.utils.AdLogger;

/**
 * A controller of one ad zone: the zone's config, the adapter classes of its ad type, and the
 * zone-level reports (to the log).
 */
public abstract class AdControllerBase {
    protected Context ctx;
    protected AdzBaseConfig config;
    protected String AdType;
    protected List<Class<?>> adapters = new ArrayList<>();

    /** Takes the context and the adapter classes of the zone's ad type; config must be set. */
    public void init(Context context) {
        ctx = context;
        // An adzType outside the AD_TYPES range gives the empty name.
        AdType = config.adzType >= 0 && config.adzType < ConfigManager.AD_TYPES.length ? ConfigManager.AD_TYPES[config.adzType] : "";
        List<Class<?>> classes = ConfigManager.getInstance().getAdapterClass().get(AdType);
        // A missing list becomes an empty one, so later lookups return null instead of failing.
        adapters = classes != null ? classes : new ArrayList<Class<?>>();
    }

    /**
     * The adapter class of a platform: the one whose ADPLAT_ID (or ADPLAT_ID2) is the platform id,
     * or, for a house-ad adapter (IS_DBT_API), any platform id of DbtApiIds; null when none.
     */
    protected Class<?> getAdapterClass(int platId) {
        for (Class<?> cls : adapters) {
            if (staticInt(cls, "ADPLAT_ID") == platId || staticInt(cls, "ADPLAT_ID2") == platId) {
                return cls;
            }
        }
        // The house-ad pass runs only when no adapter claimed the id directly, and it returns the
        // first adapter whose public static IS_DBT_API is true.
        if (DbtApiIds.getDbtApiIds(platId) != null) {
            for (Class<?> cls : adapters) {
                try {
                    Field f = cls.getField("IS_DBT_API");
                    if (f.getBoolean(null)) {
                        return cls;
                    }
                } catch (Exception e) {
                    // not a house-ad adapter
                }
            }
        }
        return null;
    }

    private static int staticInt(Class<?> cls, String name) {
        try {
            // Reads a public static int; a missing, non-public or non-int field gives -1.
            return cls.getField(name).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }

    private void report(String msg) {
        AdLogger.LogDByDebug("report " + AdType + " zone " + config.adzId + " " + msg);
    }

    protected void reportRotaRequestAd() {
        report("rotation request");
    }

    protected void reportRotaRequestAdSuccess(long startTime) {
        // Elapsed time is measured from the caller's startTime, in milliseconds of
        // System.currentTimeMillis.
        report("rotation success in " + (System.currentTimeMillis() - startTime) + " ms");
    }

    protected void reportRotaRequestAdFail() {
        report("rotation failed");
    }

    protected void reportReqOutAdFail() {
        report("rotation timed out");
    }
}
