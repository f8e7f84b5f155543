/* STAND-IN: the Xiaomi ad SDK's ad image: a URL on the local server. */
package com.xiaomi.ad.mediation;

public class MMAdImage {
    private final String url;

    public MMAdImage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
