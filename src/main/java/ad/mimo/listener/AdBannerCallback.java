package ad.mimo.listener;

/** The banners' listener: the same events as AdListener. */
public interface AdBannerCallback extends AdListener {
}
