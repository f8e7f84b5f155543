/*
 * Builds the view tree for a native feed ad inside the inherited container, using the shared
 * adInfo, context, layoutFactory and colorHelper fields. The old layout wraps imageContainer in a
 * full-size FrameLayout and may centre the icon on the image. The small-image layout adds
 * imageContainer directly. The new layout chooses by adStyle: styles 2 and 3 stack the picture,
 * icon, action button, title and description using factory-built params and resolved colors, and
 * style 1 adds the picture only. Except for the video block, which only logs, each path that
 * builds a layout records its outer view through setLayoutContainer and binds clicks on it unless
 * adInfo.model equals VIVO_MODEL.
 */
package com.weltaria.game.feed.layout;

import static com.weltaria.game.feed.FeedNativeProviderImpl.KEY_VC_ACTION;
import static com.weltaria.game.feed.FeedNativeProviderImpl.KEY_PICTURE;
import static com.weltaria.game.feed.FeedNativeProviderImpl.KEY_TITLE;
import static com.weltaria.game.feed.FeedNativeProviderImpl.KEY_VBC_ACTION;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.game.feed.FeedDrawables;

public class DefaultFeedLayout extends BaseFeedLayout {
    /**
     * Compared with adInfo.model on every layout path; on an exact match no click handler is
     * bound.
     */
    private static String VIVO_MODEL = "Vivo3601";

    /**
     * The image is wrapped in a new FrameLayout that fills container, so the wrapper, not
     * imageContainer, becomes both the layout container and the click target.
     */
    @Override
    protected void layoutOld() {
        adInfo.layoutContainer = new FrameLayout(context);
        container.addView(adInfo.layoutContainer, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        UserApp.LogD(TAG,"旧版本信息流广告 ");
        // With iconInline true, this method leaves the icon view untouched and adds nothing for
        // it.
        if (!adInfo.iconInline) {
            // The icon is centred in the image with 10dp padding. iconView is not null-checked, so
            // a non-inline icon must exist.
            RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            int padding = CommonUtil.dip2px(context, 10.0F);
            adInfo.iconView.setPadding(padding, padding, padding, padding);
            adInfo.imageContainer.addView(adInfo.iconView, iconLayoutParams);
        }

        adInfo.layoutContainer.addView(adInfo.imageContainer, lp);
        adInfo.setLayoutContainer(adInfo.layoutContainer);
        if (!TextUtils.equals(adInfo.model, VIVO_MODEL)) {
            bindClick(adInfo, adInfo.layoutContainer, adInfo.layoutContainer);
        }
    }

    /**
     * imageContainer itself becomes the layout container with no wrapper, so it fills container
     * directly.
     */
    @Override
    protected void showSmallImage() {
        adInfo.layoutContainer = adInfo.imageContainer;
        container.addView(adInfo.layoutContainer, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adInfo.setLayoutContainer(adInfo.layoutContainer);
        if (!TextUtils.equals(adInfo.model, VIVO_MODEL)) {
            bindClick(adInfo, adInfo.layoutContainer, adInfo.layoutContainer);
        }
    }

    /**
     * Any adStyle other than 1, 2 or 3 only adds an empty FrameLayout to container; it neither
     * sets a layout container nor binds clicks.
     */
    @Override
    protected void layoutNew() {
        adInfo.layoutContainer = new FrameLayout(context);
        container.addView(adInfo.layoutContainer, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int adStyle = adInfo.adStyle;
        if (adStyle == 2 || adStyle == 3) {
            UserApp.LogD(TAG,"新版本信息流大图,主图  + 底图");
            FrameLayout.LayoutParams pictureParams = layoutFactory.buildParams(KEY_PICTURE);
            adInfo.layoutContainer.addView(adInfo.imageContainer, pictureParams);

            // Built even when iconView is null, because its width becomes the left margin of the
            // title and description whenever an icon exists.
            FrameLayout.LayoutParams iconParams = layoutFactory.buildIconParams(context);
            if (adInfo.iconView != null) {
                int iconHPadding = CommonUtil.dip2px(context, 4);
                adInfo.iconView.setPadding(iconHPadding, iconHPadding, iconHPadding, iconHPadding);
                adInfo.layoutContainer.addView(adInfo.iconView, iconParams);
            }

            // Also built unconditionally: its width is passed to the title and footer builders
            // even when there is no action view.
            FrameLayout.LayoutParams buttonParams = layoutFactory.buildButtonParams();
            if (adInfo.actionView != null) {
                int actionBgColor = colorHelper.resolveColor(KEY_VBC_ACTION);
                int actionColor = colorHelper.resolveColor(KEY_VC_ACTION);

                adInfo.actionView.setBackgroundDrawable(FeedDrawables.buildBackground(actionBgColor));
                adInfo.actionView.setTextColor(actionColor);
                adInfo.layoutContainer.addView(adInfo.actionView, buttonParams);
            }

            if (adInfo.titleView != null) {
                // Shifts the title right by the icon's width so that it does not overlap the icon;
                // for example, a 60px icon width gives a 60px title margin, and with no icon the
                // margin is 0.
                int marginLeft = 0;
                if (adInfo.iconView != null) {
                    marginLeft = iconParams.width;
                }
                int color = colorHelper.resolveColor(KEY_TITLE);
                adInfo.titleView.setTextColor(color);
                FrameLayout.LayoutParams titleParams = layoutFactory.buildTitleParams(context, marginLeft, buttonParams.width);
                adInfo.layoutContainer.addView(adInfo.titleView, titleParams);
            }

            if (adInfo.descView != null) {
                int marginLeft = adInfo.iconView == null ? 0 : iconParams.width;
                // The description reuses the KEY_TITLE color and is placed by the footer builder,
                // with the same icon-width margin rule as the title.
                int color = colorHelper.resolveColor(KEY_TITLE);
                adInfo.descView.setTextColor(color);
                FrameLayout.LayoutParams descParams = layoutFactory.buildFooterParams(context, marginLeft, buttonParams.width);
                adInfo.layoutContainer.addView(adInfo.descView, descParams);
            }

            adInfo.setLayoutContainer(adInfo.layoutContainer);
            if (!TextUtils.equals(adInfo.model, VIVO_MODEL)) {
                bindClick(adInfo, adInfo.layoutContainer, adInfo.layoutContainer);
            }
        } else if (adStyle == 1) {   //新版本，只有主图
            // In style 1 the icon is centred on the picture with 10dp padding, in the same way as
            // in layoutOld.
            FrameLayout.LayoutParams pictureParams = layoutFactory.buildParams(KEY_PICTURE);
            UserApp.LogD(TAG,"新版本信息流广告,只有主图 ");
            if (!adInfo.iconInline) {
                RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                int padding = CommonUtil.dip2px(context, 10.0F);
                adInfo.iconView.setPadding(padding, padding, padding, padding);
                adInfo.imageContainer.addView(adInfo.iconView, iconLayoutParams);
            }
            adInfo.layoutContainer.addView(adInfo.imageContainer, pictureParams);
            // Unlike styles 2 and 3, imageContainer rather than the FrameLayout wrapper is
            // recorded and bound for clicks, although the wrapper is still what sits in container.
            adInfo.setLayoutContainer(adInfo.imageContainer);
            if (!TextUtils.equals(adInfo.model, VIVO_MODEL)) {
                bindClick(adInfo, adInfo.imageContainer, adInfo.imageContainer);
            }
        }
    }

    /**
     * Video block slots only log an error, and nothing is added to container.
     */
    @Override
    protected void showVideoBlock() {
        UserApp.LogE(TAG, "不支持豆腐块视频广告位");
    }
}
