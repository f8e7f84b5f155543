/*
 * Renders a native big-image ad into the container provided by its base class, using one of two
 * layouts. The older path places the media, icon, title and action button at fixed fractions of
 * the width and height and hides the description. The newer path takes each rectangle from the
 * layout factory, turns the picture's offset into root padding, and styles the text and button
 * with colors from the color resolver. Both paths add the root to the container, register the
 * container with the ad info and bind clicks on it. Small-image and video-block requests only log
 * an error and add nothing.
 */
package com.weltaria.game.feed.layout;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.game.feed.FeedAdsGameInfo;
import com.weltaria.game.feed.FeedDrawables;
import com.weltaria.game.feed.FeedNativeProviderImpl;

/**
 * Relies on context, adInfo, container, width, height, layoutFactory, colorHelper and TAG
 * inherited from BaseFeedLayout being set before any layout method runs.
 */
public class FeedBigImageRenderer extends BaseFeedLayout {

    /**
     * 渲染老版本的大图广告
     */
    @Override
    protected void layoutOld() {
        UserApp.LogD(TAG, "开始渲染Adtiming大图");
        // Match-parent params so the ad view fills the whole root frame.
        FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        adInfo.rootLayout = new FrameLayout(context);

        // Only adView is added to the new root. The media, icon, title and button get params below
        // but are not added here, so they appear only where they are already attached.
        adInfo.rootLayout.addView(adInfo.adView, wrapParams);
        final ViewGroup mediaLayout = adInfo.mediaLayout;
        final View adIconView = adInfo.iconView;
        final TextView adTitleTv = adInfo.titleView;
        final TextView adDescTv = adInfo.descView;
        final Button adActionBtn = adInfo.actionButton;
        // The 8dp gap, converted to pixels, is the spacing used throughout this layout.
        int margin = CommonUtil.dip2px(context, 8);
        FrameLayout.LayoutParams adLayParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adLayParams.leftMargin = 0;
        adLayParams.topMargin = margin;
        adLayParams.width = width;
        // The media takes the top 80% minus the top gap. For example, height 500 with a 24 px
        // margin gives 400 − 24 = 376 px.
        adLayParams.height = (int) (height * 0.8f) - margin;
        adLayParams.gravity = Gravity.LEFT | Gravity.TOP;
        mediaLayout.setLayoutParams(adLayParams);

        if (adIconView != null) {
            //设置ICO图标布局
            FrameLayout.LayoutParams icoLayParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            icoLayParams.leftMargin = margin;
            // The icon sits in the bottom 20% band, half a gap below its start. With height 500
            // and margin 24, top is 412 and height is 76.
            icoLayParams.topMargin = (int) (height * 0.8f) + margin / 2;
            icoLayParams.width = (int) (width * 0.2f) - margin;
            icoLayParams.height = (int) (height * 0.2f) - margin;
            icoLayParams.gravity = Gravity.LEFT;
            adIconView.setLayoutParams(icoLayParams);
        }
        if (adTitleTv != null) {
            FrameLayout.LayoutParams titleLayParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Without an icon, the title starts at the left gap and spans 80% of the width minus
            // the gap. With an icon, it starts at 20% of the width and spans 60%, leaving the
            // right side for the button.
            if (adIconView == null) {
                titleLayParams.leftMargin = margin;
                titleLayParams.topMargin = (int) (height * 0.8f) + margin;
                titleLayParams.width = (int) (width * 0.8f) - margin;
                titleLayParams.height = (int) (height * 0.2f) - margin;
            } else {
                titleLayParams.leftMargin = (int) (width * 0.2f);
                titleLayParams.topMargin = (int) (height * 0.8f);
                titleLayParams.width = (int) (width * 0.6f);
                titleLayParams.height = (int) (height * 0.2f);
            }
            titleLayParams.gravity = Gravity.LEFT;
            adTitleTv.setLayoutParams(titleLayParams);
            adTitleTv.setTextColor(Color.parseColor("#444444"));
            adTitleTv.setMaxEms(30);
            adTitleTv.setEllipsize(TextUtils.TruncateAt.END);
            adTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            //单行居中
            adTitleTv.setGravity(Gravity.CENTER_VERTICAL);
            adTitleTv.setMaxLines(1);
        }
        //设置 行动按钮布局
        if (adActionBtn != null) {
            FrameLayout.LayoutParams tagBtnLayParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The button spans from 85% to 95% of each dimension. For example, width 600 gives
            // left 510 and width 60.
            tagBtnLayParams.leftMargin = (int) (width * 0.85f);
            tagBtnLayParams.topMargin = (int) (height * 0.85f);
            tagBtnLayParams.width = (int) (width * 0.1f);
            tagBtnLayParams.height = (int) (height * 0.1f);
            tagBtnLayParams.gravity = Gravity.LEFT;
            adActionBtn.setLayoutParams(tagBtnLayParams);
        }
        if (adDescTv != null) {
            // The old layout never shows the description.
            adDescTv.setVisibility(View.GONE);
        }

        container.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // The root gets the full width and height, and the white container background shows
        // through any gaps. The container, not the root, is what gets registered and bound for
        // clicks.
        container.addView(adInfo.rootLayout, new RelativeLayout.LayoutParams(width, height));
        adInfo.registerView(container);

        bindClick(adInfo, container, container);

    }

    @Override
    protected void showSmallImage() {
        // Only logs an error; nothing is added to the container.
        UserApp.LogE(TAG, "不支持小图广告位");
    }

    /**
     * 渲染新版本的大图广告
     */
    @Override
    protected void layoutNew() {
        UserApp.LogD(TAG, "开始渲染Adtiming大图-新版本");
        adInfo.rootLayout = new FrameLayout(context);

        // The picture's left and top margins become root padding, and every child's margins are
        // reduced by the same amounts so their positions stay absolute. For example, a picture at
        // (40,100) and an icon at (40,420) give root padding (40,100) and icon margins (0,320).
        FrameLayout.LayoutParams adLayParams = layoutFactory.buildParams(FeedNativeProviderImpl.KEY_PICTURE);
        int paddingLeft = adLayParams.leftMargin;
        int paddingTop = adLayParams.topMargin;
        adInfo.rootLayout.setPadding(paddingLeft, paddingTop, 0, 0);
        final ViewGroup mediaLayout = adInfo.mediaLayout;
        adLayParams.leftMargin -= paddingLeft;
        adLayParams.topMargin -= paddingTop;
        // Each view is detached from any previous parent before it is added, because Android
        // refuses to add a view that already has a parent.
        detachFromParent(mediaLayout);
        adInfo.rootLayout.addView(mediaLayout, adLayParams);
        // The ad label is attached to the media layout after the media joins the root.
        addAdLabel(context, mediaLayout);

        //设置文字和ICON
        if (adInfo.templateType == 2 || adInfo.templateType == 3) {
            final View adIconView = adInfo.iconView;
            final TextView adTitleTv = adInfo.titleView;
            final TextView adDescTv = adInfo.descView;
            final Button adActionBtn = adInfo.actionButton;

            // Both params are built even when the icon or button is missing, because the title and
            // description sizing below reads their widths.
            FrameLayout.LayoutParams icoLayParams = layoutFactory.buildIconParams(context);
            FrameLayout.LayoutParams tagBtnLayParams = layoutFactory.buildButtonParams();

            if (adIconView != null) {
                icoLayParams.leftMargin -= paddingLeft;
                icoLayParams.topMargin -= paddingTop;
                adIconView.setLayoutParams(icoLayParams);
                detachFromParent(adIconView);
                adInfo.rootLayout.addView(adIconView);
            }

            //设置 行动按钮布局
            if (adActionBtn != null) {
                tagBtnLayParams.leftMargin -= paddingLeft;
                tagBtnLayParams.topMargin -= paddingTop;
                // Button background and text colors are looked up by key from the resolver.
                adActionBtn.setBackgroundDrawable(FeedDrawables.buildBackground(colorHelper.resolveColor(FeedNativeProviderImpl.KEY_VBC_ACTION)));
                adActionBtn.setTextColor(colorHelper.resolveColor(FeedNativeProviderImpl.KEY_VC_ACTION));
                adActionBtn.setPadding(0, 0, 0, 0);
                adActionBtn.setLayoutParams(tagBtnLayParams);
                adActionBtn.setText(adInfo.getActionText(context));
                adActionBtn.setTextSize(10f);
                detachFromParent(adActionBtn);
                adInfo.rootLayout.addView(adActionBtn);
            }


            if (adTitleTv != null) {
                // The title starts after the icon's width, or at 0 without an icon. The factory
                // also receives the button width so the title can fit between the two.
                int labelX = icoLayParams.width;
                if (adIconView == null) {
                    labelX = 0;
                }
                FrameLayout.LayoutParams titleLayParams = layoutFactory.buildTitleParams(context, labelX, tagBtnLayParams.width);
                titleLayParams.gravity = Gravity.LEFT;
                // Adds a 2dp gap after the icon, on top of the padding shift.
                titleLayParams.leftMargin = titleLayParams.leftMargin - paddingLeft + CommonUtil.dip2px(context, 2);
                titleLayParams.topMargin = titleLayParams.topMargin - paddingTop;
                adTitleTv.setLayoutParams(titleLayParams);
                adTitleTv.setTextColor(colorHelper.resolveColor(FeedNativeProviderImpl.KEY_TITLE));
                detachFromParent(adTitleTv);
                adInfo.rootLayout.addView(adTitleTv);
                // Bold, 14sp and single line; long titles end in an ellipsis.
                adTitleTv.getPaint().setFakeBoldText(true);
                adTitleTv.setSingleLine();
                adTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                adTitleTv.setMaxEms(30);
                adTitleTv.setEllipsize(TextUtils.TruncateAt.END);
                adTitleTv.setMaxLines(1);
            }

            if (adDescTv != null) {
                int labelX = icoLayParams.width;
                if (adIconView == null) {
                    labelX = 0;
                }
                FrameLayout.LayoutParams descLParams = layoutFactory.buildFooterParams(context, labelX, tagBtnLayParams.width);

                descLParams.gravity = Gravity.LEFT;
                descLParams.leftMargin = descLParams.leftMargin - paddingLeft + CommonUtil.dip2px(context, 2);
                descLParams.topMargin = descLParams.topMargin - paddingTop;
                adDescTv.setLayoutParams(descLParams);
                // The description reuses the title color key, at a smaller 10sp size.
                adDescTv.setTextColor(colorHelper.resolveColor(FeedNativeProviderImpl.KEY_TITLE));
                detachFromParent(adDescTv);
                adInfo.rootLayout.addView(adDescTv);
                adDescTv.setSingleLine();
                adDescTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                adDescTv.setMaxEms(30);
                adDescTv.setEllipsize(TextUtils.TruncateAt.END);
                adDescTv.setMaxLines(1);
            }
        }

        // adView is added last, sized to the picture rectangle at the root's padded origin, so it
        // draws above the other children.
        adInfo.rootLayout.addView(adInfo.adView, new ViewGroup.LayoutParams(adLayParams.width, adLayParams.height));
        // The root wraps its content here, unlike the old path's fixed width and height.
        container.addView(adInfo.rootLayout, new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT));
        adInfo.registerView(container);

        bindClick(adInfo, container, container);
    }

    @Override
    protected void showVideoBlock() {
        // Only logs an error; nothing is added to the container.
        UserApp.LogE(TAG, "不支持豆腐块视频广告位");
    }
}
