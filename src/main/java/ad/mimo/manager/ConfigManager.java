/*
 * Reads the ad config asset into memory once, on the first getInstance call, and keeps it for the
 * life of the process. load turns the JSON's "adapters" object into lists of loaded classes per
 * type, and its "zones" array into typed zone objects built by parseZone and keyed by adzId in
 * file order. Adapters are parsed before zones. Any read or parse error is logged and stops the
 * load, which keeps whatever was filled before the error. A null context leaves both maps empty.
 */
package ad.mimo.manager;

import android.content.Context;

import com.weltaria.common.UserApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ad.mimo.config.AdBannerConfig;
import ad.mimo.config.AdConfig;
import ad.mimo.config.AdPlatConfig;
import ad.mimo.config.AdzBaseConfig;
import ad.mimo.config.AdzConfig;
import ad.mimo.config.SplashAdzConfig;
import ad.mimo.config.VideoAdzConfig;
import ad.mimo.utils.AdLogger;

/**
 * The ad config: per ad type the adapter classes (and under "app" the start-up initialisers), and
 * the ad zones by id. It ships as the plain asset {@link #ASSET}, read once at first use.
 */
public class ConfigManager {
    public static final String ASSET = "ad_config.json";
    /** The ad types; a zone's adzType is its index here. */
    public static final String[] AD_TYPES = {"banner", "inters", "splash", "video", "native"};

    private static ConfigManager instance;
    /**
     * Per adapter type key, the classes that Class.forName could load; names that fail are left
     * out, so a list may be empty.
     */
    private final Map<String, List<Class<?>>> adapterClass = new HashMap<>();
    /**
     * The LinkedHashMap keeps zones in asset order; a repeated adzId replaces the earlier zone but
     * keeps that zone's first position.
     */
    public Map<String, AdzBaseConfig> adzConfigs = new LinkedHashMap<>();

    /**
     * The lock covers load too, so concurrent first callers wait for one parse. If
     * UserApp.curApp() gives null, the instance keeps empty maps and is never loaded again.
     */
    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
            instance.load(UserApp.curApp());
        }
        return instance;
    }

    public Map<String, List<Class<?>>> getAdapterClass() {
        return adapterClass;
    }

    private void load(Context context) {
        if (context == null) {
            return;
        }
        try (InputStream in = context.getAssets().open(ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read blocks until it has at least one byte or returns -1 at end of stream, so the
            // loop ends only when the whole asset has been copied.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // The bytes are decoded as UTF-8. getJSONObject and getJSONArray throw if "adapters"
            // or "zones" is missing, which ends the load at that point.
            JSONObject root = new JSONObject(out.toString("UTF-8"));
            JSONObject adapters = root.getJSONObject("adapters");
            for (java.util.Iterator<String> it = adapters.keys(); it.hasNext(); ) {
                String type = it.next();
                List<Class<?>> classes = new ArrayList<>();
                JSONArray names = adapters.getJSONArray(type);
                for (int i = 0; i < names.length(); i++) {
                    try {
                        // Class.forName loads and initialises the class; a missing name is only
                        // logged, so the rest of that type's list still loads.
                        classes.add(Class.forName(names.getString(i)));
                    } catch (ClassNotFoundException e) {
                        AdLogger.LogDByDebug("ConfigManager no adapter class " + names.getString(i));
                    }
                }
                adapterClass.put(type, classes);
            }
            JSONArray zones = root.getJSONArray("zones");
            for (int i = 0; i < zones.length(); i++) {
                // A zone without type, adzId or platforms throws here and ends the loop, so later
                // zones are lost and earlier ones stay.
                AdzBaseConfig zone = parseZone(zones.getJSONObject(i));
                adzConfigs.put(zone.adzId, zone);
            }
        } catch (Exception e) {
            AdLogger.LogDByDebug("ConfigManager load failed " + e);
        }
    }

    /**
     * Picks the subclass from "type"; any value other than banner, inters, splash or video becomes
     * a plain AdzConfig.
     */
    private static AdzBaseConfig parseZone(JSONObject z) throws Exception {
        String type = z.getString("type");
        AdzBaseConfig zone;
        switch (type) {
            case "banner":
                zone = new AdBannerConfig();
                break;
            case "inters":
                AdConfig inters = new AdConfig();
                inters.homeinters = z.optInt("homeinters");
                // countDown falls back to 5 seconds when it is absent or cannot be read as a
                // number.
                inters.countDown = z.optDouble("countDown", 5);
                zone = inters;
                break;
            case "splash":
                SplashAdzConfig splash = new SplashAdzConfig();
                splash.skipBtn = z.optInt("skipBtn");
                zone = splash;
                break;
            case "video":
                zone = new VideoAdzConfig();
                break;
            default:
                zone = new AdzConfig();
                break;
        }
        // The index in AD_TYPES, e.g. "splash" gives 2; an unknown type gives -1 even though it
        // was built as AdzConfig.
        zone.adzType = java.util.Arrays.asList(AD_TYPES).indexOf(type);
        // Only adzId is required here, since getString throws when it is absent; the other fields
        // fall back to defaults.
        zone.adzId = z.getString("adzId");
        zone.adzCode = z.optString("adzCode");
        zone.timesLimit = z.optString("timesLimit", "0,0,0,0");
        // Times stay in seconds here; AdPlatformBase.getReqOutTime multiplies reqOutTime by 1000.
        zone.reqOutTime = z.optDouble("reqOutTime", 3);
        zone.skipOutTime = z.optDouble("skipOutTime", 1);
        JSONArray plats = z.getJSONArray("platforms");
        for (int i = 0; i < plats.length(); i++) {
            JSONObject p = plats.getJSONObject(i);
            AdPlatConfig plat = new AdPlatConfig();
            // Only platId is required on a platform; percent falls back to 1, and the other
            // numeric fields to 0.
            plat.platId = p.getInt("platId");
            plat.adIdVals = p.optString("adIdVals");
            plat.groupId = p.optInt("groupId");
            plat.priority = p.optInt("priority");
            plat.percent = p.optDouble("percent", 1);
            plat.reqInter = p.optDouble("reqInter");
            plat.timesLimit = p.optString("timesLimit", "0,0,0,0");
            zone.adPlatDistribConfigs.add(plat);
        }
        return zone;
    }
}
