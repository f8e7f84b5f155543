/*
 * Adds the splash zone's skip flag, which parseZone reads with default 0.
 */
package ad.mimo.config;

/** A splash zone; skipBtn 1 shows the skip control with its countdown. */
public class SplashAdzConfig extends AdzBaseConfig {
    public int skipBtn;
}
