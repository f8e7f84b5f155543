package ad.mimo.config;

/** A native-ad zone. */
public class AdzConfig extends AdzBaseConfig {
}
