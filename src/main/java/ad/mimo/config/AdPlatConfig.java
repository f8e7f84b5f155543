/*
 * Holds one platform entry of a zone as ConfigManager.parseZone reads it: platId is required,
 * percent defaults to 1, and the other numbers default to 0.
 */
package ad.mimo.config;

/**
 * One platform of a zone. adIdVals is "appId,posId"; the lowest priority value is asked first and
 * percent (0..1) weighs platforms of one priority; reqInter is in seconds.
 */
public class AdPlatConfig {
    public int platId;
    public String adIdVals = "";
    public int groupId;
    public int priority;
    public double percent;
    public double reqInter;
    public String timesLimit = "0,0,0,0";
}
