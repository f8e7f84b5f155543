/*
 * Wraps one native ad binder for the feed layouts. The constructor reads the binder's content
 * once: it picks the platform, builds the outer adView and puts the ad's own view inside it at
 * full size. When there is a title it also creates the title, description and button views, which
 * a layout positions later. When the ad is on screen the caller uses attachTo (or its aliases
 * registerView and setLayoutContainer), handleClick on a tap and release when it leaves. Release
 * reports removal from the container that attachTo last stored.
 */
package com.weltaria.game.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.common.UserApp;

import ad.mimo.nativeinters.NativeAdBinder;

/**
 * One loaded native ad of a feed slot and the views the layouts place: made from the ad's binder
 * (its platform, its own view, icon, title, description and button text).
 */
public class FeedAdsGameInfo {
    private static final String TAG = "Feed-FeedAdsGameInfo";

    /** The index the ad is shown for. */
    public int adId;
    /** The slot the ad is shown in. */
    public GameAdsBtnType adType;
    /** The ad's platform (the binder's "company"). */
    public String platform, model;
    /** 1 picture only; 2 picture with icon, title, description and button. */
    public int style, adStyle, templateType;
    /**
     * The binder's title: if it is empty or null, style 1 is chosen and no text views are made.
     */
    public CharSequence title;

    /** The ad's whole view: it holds the ad's own view (its media), and the layouts add to it. */
    public ViewGroup adView;
    /** The ad's own view (the binder's "parent_view") inside adView. */
    public ViewGroup adContainer, mediaLayout, rootLayout;
    /** The main image holder: adView where that is a RelativeLayout. */
    public ViewGroup imageContainer;
    /** Frames the layouts make. */
    public ViewGroup wrapper, layoutContainer;
    /** True when there is no icon to place over the image. */
    public boolean iconInline;
    /**
     * The binder's icon_view when that is a View, otherwise null; the constructor does not add it
     * to adView.
     */
    public View iconView;
    public TextView titleView;
    /**
     * footerView and descView are one TextView; both stay null in style 1.
     */
    public TextView footerView, descView;
    /**
     * actionButton and actionView are one Button; both stay null in style 1.
     */
    public Button actionButton, actionView;

    /**
     * Receives every attach, click and removal this object forwards.
     */
    private final NativeAdBinder binder;
    /**
     * Container of the last attachTo; it stays null until attachTo runs, and release hands on
     * whatever it holds.
     */
    private ViewGroup shownIn;

    public FeedAdsGameInfo(Context context, NativeAdBinder binder) {
        this.binder = binder;
        String company = binder.getContentValue("company");
        // Falls back to ration_name when company is empty or null; platform and model start out as
        // the same string.
        platform = model = TextUtils.isEmpty(company) ? binder.getContentValue("ration_name") : company;
        // The layouts of these platforms place the parts with FrameLayout boxes, the others with
        // RelativeLayout ones.
        adView = isPlatform("admob") || isPlatform("vungle") || isPlatform("adtiming")
                ? new FrameLayout(context) : new RelativeLayout(context);
        imageContainer = adView;
        // The content map may be null; a parent_view that is not a ViewGroup leaves adContainer,
        // mediaLayout and rootLayout null and adView empty.
        Object media = binder.getContent() == null ? null : binder.getContent().get("parent_view");
        if (media instanceof ViewGroup) {
            adContainer = mediaLayout = rootLayout = (ViewGroup) media;
            // MATCH_PARENT both ways, so the ad's own view fills adView; parts the layouts add
            // come after it.
            adView.addView(adContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        Object icon = binder.getContent() == null ? null : binder.getContent().get("icon_view");
        iconView = icon instanceof View ? (View) icon : null;
        iconInline = iconView == null;
        title = binder.getContentValue("title");
        // Example: a title of Game gives style, adStyle and templateType 2; an empty or missing
        // title gives 1 for all three.
        style = adStyle = templateType = TextUtils.isEmpty(title) ? 1 : 2;
        if (style == 2) {
            titleView = new TextView(context);
            titleView.setText(title);
            footerView = descView = new TextView(context);
            descView.setText(binder.getContentValue("sub_title"));
            actionButton = actionView = new Button(context);
            // Only the text is set here; click_button_txt is used, or the fixed label when it is
            // empty.
            actionView.setText(buttonText(context));
            // Not clickable, so a tap on it is the ad's click; no padding, so its label fits the box.
            actionView.setClickable(false);
            actionView.setPadding(0, 0, 0, 0);
        }
    }

    public boolean isNewLayout() {
        // Only the OVER_SCENE_BIG slot uses the new layout; adType is null until the caller sets
        // it, which gives false.
        return adType == GameAdsBtnType.OVER_SCENE_BIG;
    }

    public boolean isPlatform(String name) {
        // Case-insensitive substring match, e.g. a company of AdMob_Native matches admob; a null
        // platform never matches.
        return platform != null && platform.toLowerCase().contains(name);
    }

    public boolean isModel(String name) {
        // Delegates to isPlatform, so it matches against platform.
        return isPlatform(name);
    }

    /** The button text; "立即查看" when the ad has none. */
    public String buttonText(Context context) {
        String text = binder.getContentValue("click_button_txt");
        return TextUtils.isEmpty(text) ? "立即查看" : text;
    }

    /**
     * getButtonText and getActionText both return buttonText's result.
     */
    public String getButtonText(Context context) {
        return buttonText(context);
    }

    public String getActionText(Context context) {
        return buttonText(context);
    }

    /** The ad is on screen in this container: the ad counts the impression. */
    public void attachTo(ViewGroup container) {
        // Stored before the binder call so that release reports removal from the same container.
        shownIn = container;
        binder.attachAdView(container);
    }

    /**
     * registerView and setLayoutContainer both just call attachTo.
     */
    public void registerView(ViewGroup container) {
        attachTo(container);
    }

    public void setLayoutContainer(ViewGroup container) {
        attachTo(container);
    }

    public void handleClick(ViewGroup clickView) {
        // Logs platform and adId, then hands the tapped view to the binder as the ad's click.
        UserApp.LogD(TAG, "click " + platform + " ad " + adId);
        binder.onClickAd(clickView);
    }

    /** The ad leaves the screen. */
    public void release() {
        binder.onRemoveAd(shownIn);
    }
}
