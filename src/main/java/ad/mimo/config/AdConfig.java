/*
 * Holds an interstitial zone's extra settings; parseZone fills them, with homeinters defaulting to
 * 0 and countDown to 5.
 */
package ad.mimo.config;

/** An interstitial zone. countDown is in seconds. */
public class AdConfig extends AdzBaseConfig {
    public int homeinters;
    public double countDown;
}
