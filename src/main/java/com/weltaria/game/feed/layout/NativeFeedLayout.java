/*
 * Lays out generic native ads in a host container, using the state that BaseFeedLayout.show()
 * prepares. layoutOld adds the ad view to fill the container. layoutNew builds a FrameLayout
 * wrapper that holds the ad view at the factory's picture position and, for styles 2 and 3, the
 * icon, button, title and footer at factory positions. showVideoBlock builds a RelativeLayout
 * wrapper with the video above a bar holding a title and a "play" button. Each of these three ends
 * with attachTo and then a click listener on the container; showSmallImage does nothing.
 */
package com.weltaria.game.feed.layout;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.common.utils.CommonUtil;
import com.weltaria.game.feed.FeedDrawables;
import com.weltaria.game.feed.FeedNativeProviderImpl;

import static android.util.TypedValue.COMPLEX_UNIT_SP;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class NativeFeedLayout extends BaseFeedLayout {
    @Override
    protected void layoutOld() {
        // No child is repositioned; the ad view takes the container's full size.
        container.addView(adInfo.adView,
                new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        adInfo.attachTo(container);
        bindClick(adInfo, container, container);
    }

    @Override
    protected void layoutNew() {
        // A new wrapper replaces adInfo.wrapper on every call. All positions are factory params
        // relative to the wrapper, which fills the container, so no origin shift is needed.
        FrameLayout.LayoutParams lp = layoutFactory.buildParams(
                FeedNativeProviderImpl.KEY_PICTURE
        );

        // 图片背景层
        adInfo.wrapper = new FrameLayout(context);
        // The ad view is added first, so the icon, button and text added afterwards are drawn over
        // the picture.
        adInfo.wrapper.addView(adInfo.adView, lp);

        container.addView(adInfo.wrapper, new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        // 生成各种广告View
        if(adInfo.style == 2
                || adInfo.style == 3) {
            // iconLp is built even when there is no icon view, because its width offsets the title
            // and footer.
            FrameLayout.LayoutParams iconLp = layoutFactory.buildIconParams(context);

            // 4dp of padding on each side shrinks the icon image inside the bounds the factory
            // gives it.
            int margin = CommonUtil.dip2px(context, 4);
            if(adInfo.iconView != null) {
                adInfo.iconView.setPadding(margin, margin, margin, margin);
                adInfo.wrapper.addView(adInfo.iconView, iconLp);
            }

            // vbc_action
            FrameLayout.LayoutParams btnLp = layoutFactory.buildButtonParams();
            if(adInfo.actionButton != null) {
                int bgColor = colorHelper.resolveColor(FeedNativeProviderImpl.KEY_VBC_ACTION);
                int textColor = colorHelper.resolveColor(FeedNativeProviderImpl.KEY_VC_ACTION);
                adInfo.actionButton.setBackgroundDrawable(
                        FeedDrawables.buildBackground(bgColor));
                adInfo.actionButton.setTextColor(textColor);
                // Unlike the title and footer, the button keeps its own text and size; only its
                // colors and position are set here.
                adInfo.wrapper.addView(adInfo.actionButton, btnLp);
            }

            if(adInfo.titleView != null) {
                int marginLeft = iconLp.width;
                if(adInfo.iconView == null) {
                    marginLeft = 0;
                }
                // resolve the color.
                adInfo.titleView.setTextColor(colorHelper.resolveColor(FeedNativeProviderImpl.KEY_TITLE));
                // Passing the icon width and the button width lets the factory fit the title
                // between the icon and the button.
                FrameLayout.LayoutParams titleLP = layoutFactory.buildTitleParams(context, marginLeft, btnLp.width);
                adInfo.wrapper.addView(adInfo.titleView, titleLP);
            }

            if(adInfo.footerView != null) {
                int marginLeft = iconLp.width;
                if(adInfo.iconView == null) {
                    marginLeft = 0;
                }
                // resolve the color.
                adInfo.footerView.setTextColor(colorHelper.resolveColor(FeedNativeProviderImpl.KEY_TITLE));
                // The footer uses the same icon and button offsets as the title and the same
                // KEY_TITLE color.
                FrameLayout.LayoutParams bodyLp = layoutFactory.buildFooterParams(context, marginLeft, btnLp.width);
                adInfo.wrapper.addView(adInfo.footerView, bodyLp);
            }
        }

        // attachTo runs only after every view has been placed in the wrapper and the wrapper has
        // been added to the container.
        adInfo.attachTo(container);

        // 最后绑定事件
        bindClick(adInfo, container, container);
    }

    /**
     * 豆腐块视频广告位布局
     */
    @Override
    protected void showVideoBlock() {
        // horizontalPadding pads left and right, and verticalPadding pads top and bottom, matching
        // the container padding set below. Example: 300x200 at density 2 gives pads 8 and 12, so
        // the main area is 284x176, the video 284x147 and the bottom bar 284x28.
        int horizontalPadding = CommonUtil.dip2px(context, 4);
        int verticalPadding = CommonUtil.dip2px(context, 6);
        int mainWidth = width - 2 * horizontalPadding,
                mainHeight= height - 2 * verticalPadding;

        // 视频View
        RelativeLayout.LayoutParams videoViewLp = new RelativeLayout.LayoutParams(mainWidth, (int) (0.84f * mainHeight));
        // The video is aligned to the top and the bar to the bottom, and their 84% and 16% shares
        // together fill mainHeight.
        videoViewLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        adInfo.wrapper = new RelativeLayout(context);
        adInfo.wrapper.addView(adInfo.adView, videoViewLp);

        // 子布局
        RelativeLayout innerLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams innerLayoutLp = new RelativeLayout.LayoutParams(mainWidth, (int)(mainHeight * 0.16f));
        innerLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        adInfo.wrapper.addView(innerLayout, innerLayoutLp);

        // 标题
        TextView tvTitle = new TextView(context);
        tvTitle.setText(adInfo.title);
        tvTitle.setId(0x1f6);
        tvTitle.setSingleLine();
        tvTitle.setTextColor(Color.parseColor("#212025"));
        tvTitle.setTextSize(COMPLEX_UNIT_SP, 11);
        tvTitle.setMaxEms(6);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setGravity(Gravity.CENTER_VERTICAL);
        tvTitle.setMaxLines(1);

        // The title takes 70% of mainWidth on the left, and the button takes 25% on the right with
        // a 2.5% right margin. For example, with mainWidth 284 these are 198, 71 and 7.
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams((int) (mainWidth * 0.7f), WRAP_CONTENT);
        titleLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        titleLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        innerLayout.addView(tvTitle, titleLp);

        // 按钮
        Button playBtn = new Button(context);
        playBtn.setId(0x1f8);
        playBtn.setText("play");
        playBtn.setTextSize(8);
        playBtn.setTextColor(Color.parseColor("#212025"));
        // The button is not clickable, so taps on it are not consumed and reach the container's
        // listener bound below.
        playBtn.setClickable(false);

        // padV (3dp) is applied top and bottom, and padH (5dp) left and right.
        int padV = CommonUtil.dip2px(context, 3), padH = CommonUtil.dip2px(context, 5);
        playBtn.setPadding(padH, padV,  padH, padV);

        int strokeColor = Color.parseColor("#CCCCCC");
        int solidColor = Color.parseColor("#FFFFFF");
        GradientDrawable shapeBg = new GradientDrawable();
        shapeBg.setColor(solidColor);
        // The corner radius and stroke width are raw pixel values, not converted from dp.
        shapeBg.setCornerRadius(2);
        shapeBg.setStroke(1, strokeColor);

        playBtn.setBackgroundDrawable(shapeBg);

        RelativeLayout.LayoutParams adCallBtnLp = new RelativeLayout.LayoutParams((int) (mainWidth*0.25f), WRAP_CONTENT);
        adCallBtnLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        adCallBtnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        adCallBtnLp.rightMargin = (int) (mainWidth*0.025f);
        innerLayout.addView(playBtn, adCallBtnLp);

        // container设置padding并添加广告View
        container.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        container.addView(adInfo.wrapper, new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        adInfo.attachTo(container);

        bindClick(adInfo, container, container);
    }


    /**
     * show() sends ads here that are neither new-layout nor OVER_SCENE_VIDEO, so this class adds
     * nothing to the container for them.
     */
    @Override
    protected void showSmallImage() {


    }
}
