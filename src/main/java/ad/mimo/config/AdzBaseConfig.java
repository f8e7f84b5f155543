/*
 * Holds the settings every zone type shares, filled by ConfigManager.parseZone: adzType is the
 * type's index in AD_TYPES, and reqOutTime and skipOutTime default to 3 and 1.
 */
package ad.mimo.config;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad zone: its platforms and its limits. Times are in seconds; timesLimit is
 * "request,success,show,click" per day, "0,0,0,0" for none.
 */
public class AdzBaseConfig {
    public String adzId;
    public String adzCode;
    public int adzType;
    public String timesLimit = "0,0,0,0";
    public double reqOutTime;
    public double skipOutTime;
    public List<AdPlatConfig> adPlatDistribConfigs = new ArrayList<>();
}
