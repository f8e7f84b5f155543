package ad.mimo.listener;

/** The interstitials' listener: the same events as AdListener. */
public interface AdEventListener extends AdListener {
}
