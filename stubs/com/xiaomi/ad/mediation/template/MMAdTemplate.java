/* STAND-IN: the Xiaomi ad SDK's template-ad loader: posts one placeholder template ad, or the asked-for error. */
package com.xiaomi.ad.mediation.template;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMStandIn;

import java.util.Collections;
import java.util.List;

public class MMAdTemplate {
    private final Context context;
    private final String posId;

    public interface TemplateAdListener {
        void onTemplateAdLoaded(List<MMTemplateAd> list);

        void onTemplateAdLoadError(MMAdError error);
    }

    public MMAdTemplate(Context context, String posId) {
        this.context = context;
        this.posId = posId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, TemplateAdListener listener) {
        MMStandIn.answer(posId, listener, l -> l.onTemplateAdLoaded(Collections.singletonList(new MMTemplateAd(context, config, MMStandIn.dspName))),
                TemplateAdListener::onTemplateAdLoadError);
    }
}
