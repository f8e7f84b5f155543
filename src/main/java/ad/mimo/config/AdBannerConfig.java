package ad.mimo.config;

/** A banner zone. */
public class AdBannerConfig extends AdzBaseConfig {
}
