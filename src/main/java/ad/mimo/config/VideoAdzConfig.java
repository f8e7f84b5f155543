package ad.mimo.config;

/** A rewarded-video zone. */
public class VideoAdzConfig extends AdzBaseConfig {
}
