package com.weltaria.ad;

/**
 * The kinds of native ad a NativeAdBinder carries under its "type" key.
 */
public class FeedAdsType {
    /** The ad comes as data (title, description, icon) with a ready parent view. */
    public static final int DATA_VIEW = 1;
}
