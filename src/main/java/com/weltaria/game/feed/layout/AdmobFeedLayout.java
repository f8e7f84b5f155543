/*
 * Positions an ad's native views inside a host container for ads whose platform is admob or
 * vungle, driven by BaseFeedLayout.show(), which fills context, adInfo, container, width and
 * height before calling layoutOld or layoutNew. layoutOld sizes everything from fixed fractions of
 * the container: the ad content fills the upper 80% band, and the icon, title and button sit in
 * the lower band. layoutNew takes positions from layoutFactory and colors from colorHelper, and
 * moves the icon, button, title and footer into adInfo.adView. In layoutNew,
 * GameActHelper.getAppLocal() decides how the title is styled and whether the footer is shown.
 * Both layouts end the same way: adInfo.adView is added to the container at width x height, then
 * attachTo runs, then the container's click is bound.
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
import com.weltaria.game.GameActHelper;
import com.weltaria.game.feed.FeedDrawables;
import com.weltaria.game.feed.FeedNativeProviderImpl;

import static android.util.TypedValue.COMPLEX_UNIT_SP;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 *
 * Admob信息流布局实现类
 *
 */
public class AdmobFeedLayout extends BaseFeedLayout {

    /**
     * Fixed-fraction layout. Example with width 400, height 300 and dip2px(8) giving 16:
     * adContainer sits at top 16 with size 400x224, the icon at (16,248) with size 64x44, a title
     * next to the icon at (80,240) with size 240x60, and the button at (340,255) with size 40x30.
     */
    @Override
    protected void layoutOld() {
        UserApp.LogD(TAG, "添加广告View, 开始重新布局Admob广告");

        ViewGroup adView = adInfo.adContainer;
        View adIcon = adInfo.iconView;
        TextView adTitle = adInfo.titleView;
        TextView adFooter = adInfo.footerView;
        Button adCallBtn = adInfo.actionButton;

        // Only the admob branch repositions children. A platform matching neither branch gets no
        // layout params changed and is just added to the container below.
        if(adInfo.isPlatform("admob")) {
            int margin = CommonUtil.dip2px(context, 8);
            FrameLayout.LayoutParams mNativeContentAdLayoutParams = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            mNativeContentAdLayoutParams.leftMargin = 0;
            mNativeContentAdLayoutParams.topMargin = margin;
            mNativeContentAdLayoutParams.width = width;
            // Subtracting the top margin keeps the content's bottom edge exactly on the 80% line,
            // so it does not overlap the lower band.
            mNativeContentAdLayoutParams.height = (int) (height * 0.8f) - margin;
            mNativeContentAdLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            adView.setLayoutParams(mNativeContentAdLayoutParams);

            // AD标签
            addAdLabel(context, adView);

            if(adIcon != null) {
                FrameLayout.LayoutParams iconLp = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                iconLp.leftMargin = margin;
                // The icon starts half a margin below the 80% line and is one margin smaller than
                // its 20% cell in each direction.
                iconLp.topMargin = margin/2 + (int)(height * 0.8f);
                iconLp.width = (int) (width * 0.2f) - margin;
                iconLp.height = (int) (height * 0.2f) - margin;
                iconLp.gravity = Gravity.LEFT;
                adIcon.setLayoutParams(iconLp);
            }

            if(adTitle != null) {
                FrameLayout.LayoutParams textLp = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                // Without an icon, the title starts one margin from the left edge and takes 80% of
                // the width minus that margin. With an icon, it starts at 20% and fills the next
                // 60% of the lower band.
                if(adIcon == null) {
                    textLp.leftMargin   = margin;
                    textLp.topMargin    = margin + (int)(height * 0.8f);
                    textLp.width        = (int) (width * 0.8f) - margin;
                    textLp.height       = (int) (height * 0.2f) - margin;
                } else {
                    textLp.leftMargin   = (int) (width * 0.2f);
                    textLp.topMargin    = (int)(height * 0.8f);
                    textLp.width        = (int) (width * 0.6f);
                    textLp.height       = (int) (height * 0.2f);
                }
                textLp.gravity          = Gravity.LEFT;
                adTitle.setLayoutParams(textLp);
                adTitle.setTextColor(Color.parseColor("#444444"));
                adTitle.setMaxEms(30);
                adTitle.setEllipsize(TextUtils.TruncateAt.END);
                adTitle.setTextSize(COMPLEX_UNIT_SP, 11);
                adTitle.setGravity(Gravity.CENTER_VERTICAL);
                adTitle.setMaxLines(1);
            }

            if(adCallBtn != null) {
                FrameLayout.LayoutParams btnLp = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                // The button takes a 10% by 10% cell at 85% across and 85% down, which keeps it
                // inside the lower band on the right.
                btnLp.leftMargin = (int) (width * 0.85f);
                btnLp.topMargin = (int) (height * 0.85f);
                btnLp.width = (int) (width * 0.1f);
                btnLp.height = (int) (height * 0.1f);
                btnLp.gravity = Gravity.LEFT;
                adCallBtn.setLayoutParams(btnLp);
            }

            if(adFooter != null) {
                // The old layout has no space for the body text, so the footer is hidden instead
                // of repositioned.
                adFooter.setVisibility(View.GONE);
            }
        } else if(adInfo.platform.toLowerCase().contains("vungle")) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
            lp.leftMargin = 0;
            lp.topMargin = 0;
            lp.width = width;
            lp.height = height;
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            adView.setLayoutParams(lp);
        }

        // The white background is set only by this old layout; layoutNew leaves the container's
        // background unchanged.
        container.setBackgroundColor(Color.parseColor("#FFFFFF"));
        container.addView(adInfo.adView, new RelativeLayout.LayoutParams(width, height));
        adInfo.attachTo(container);
        bindClick(adInfo, container, container);
    }


    @Override
    protected void showSmallImage() {
        UserApp.LogE(TAG, "不支持小图广告位");
    }


    @Override
    protected void layoutNew() {
        // Positions come from layoutFactory. The picture's origin is moved into adView's padding
        // and subtracted from every child's margins, so children keep layoutFactory's positions
        // inside that padding. Example: picture at (30,50) and icon at (40,300) give padding
        // (30,50) and icon margins (10,250).
        UserApp.LogD(TAG, "添加广告View, 开始重新布局Admob广告-新版本");

        FrameLayout.LayoutParams lp = layoutFactory.buildParams(
                FeedNativeProviderImpl.KEY_PICTURE
        );

        // Read the picture origin before any margins are shifted, since every later subtraction
        // uses these values.
        int originX = lp.leftMargin;
        int originY = lp.topMargin;
        adInfo.adView.setPadding(originX, originY, 0, 0);
        ViewGroup adView = adInfo.adContainer;

        if(adInfo.isPlatform("admob")) {
            // AdView超出屏幕处理
            lp.leftMargin -= originX;
            lp.topMargin -= originY;
            adView.setLayoutParams(lp);

            // AD标签
            addAdLabel(context, adView);

            // Only styles 2 and 3 have their icon, button, title and footer rebuilt. For other
            // styles, these views stay where the ad's own view tree put them.
            if( adInfo.style == 2
                    || adInfo.style == 3 ) {
                View adIcon = adInfo.iconView;
                TextView adTitle = adInfo.titleView;
                TextView adFooter = adInfo.footerView;
                Button adCallBtn = adInfo.actionButton;

                // 重新布局, 不然会乱. 全部添加到adView上
                FrameLayout.LayoutParams iconLp = this.layoutFactory.buildIconParams(context);
                // The icon and button params are built even when those views are null, because the
                // title and footer use iconLp.width and btnLp.width to size themselves.
                FrameLayout.LayoutParams btnLp  = this.layoutFactory.buildButtonParams();

                if(adIcon != null) {
                    iconLp.leftMargin -= originX;
                    iconLp.topMargin -= originY;
                    adIcon.setLayoutParams(iconLp);
                    // A view can have only one parent, so each view is removed from its current
                    // parent before being added to adInfo.adView; otherwise addView would throw.
                    detachFromParent(adIcon);
                    adInfo.adView.addView(adIcon);
                }
                if(adCallBtn != null) {
                    detachFromParent(adCallBtn);
                    btnLp.leftMargin -= originX;
                    btnLp.topMargin -= originY;

                    // The button colors come from colorHelper, so the background and text follow
                    // the same color keys that NativeFeedLayout uses.
                    int bgColor = colorHelper.resolveColor(FeedNativeProviderImpl.KEY_VBC_ACTION);
                    int textColor = colorHelper.resolveColor(FeedNativeProviderImpl.KEY_VC_ACTION);
                    adCallBtn.setBackgroundDrawable(
                            FeedDrawables.buildBackground(bgColor));
                    adCallBtn.setTextColor(textColor);
                    adCallBtn.setPadding(0,0,0,0);
                    adCallBtn.setLayoutParams(btnLp);
                    adCallBtn.setText(adInfo.buttonText(context));
                    // The text size drops to 8 for labels longer than four characters. For
                    // example, a 7-character label gets 8, while a 4-character label keeps 10.
                    int textSize = 10;
                    if(!TextUtils.isEmpty(adInfo.buttonText(context)) && adInfo.buttonText(context).length() > 4) {
                        textSize = 8;
                    }
                    adCallBtn.setTextSize(textSize);
                    adInfo.adView.addView(adCallBtn);
                }
                if(adTitle != null) {
                    int iconWidth = iconLp.width;
                    // The title is offset by the icon's width only when an icon exists; otherwise
                    // it starts at the factory's base position.
                    int contentMaigin = adIcon == null ? 0 : iconWidth;
                    if(GameActHelper.getAppLocal() == 0) {
                        FrameLayout.LayoutParams textLp = layoutFactory.buildTitleParams(context, contentMaigin, btnLp.width);
                        textLp.gravity = Gravity.LEFT;
                        // The title gets an extra 2dp gap from the icon, on top of the origin
                        // shift.
                        textLp.leftMargin = textLp.leftMargin - originX + CommonUtil.dip2px(context, 2);
                        textLp.topMargin -= originY;
                        adTitle.setLayoutParams(textLp);
                        adTitle.setTextColor(colorHelper.resolveColor(FeedNativeProviderImpl.KEY_TITLE));
                        detachFromParent(adTitle);
                        adInfo.adView.addView(adTitle);
                        // 标题单行显示并且略加粗
                        adTitle.getPaint().setFakeBoldText(true);
                        adTitle.setSingleLine();
                        adTitle.setTextSize(COMPLEX_UNIT_SP, 14);
                        adTitle.setMaxEms(30);
                        adTitle.setEllipsize(TextUtils.TruncateAt.END);
                        adTitle.setMaxLines(1);
                    } else {
                        FrameLayout.LayoutParams textLp = layoutFactory.buildTitleParams(context, contentMaigin, btnLp.width);
                        textLp.gravity = Gravity.LEFT;
                        textLp.leftMargin = textLp.leftMargin - originX + CommonUtil.dip2px(context, 2);
                        textLp.topMargin -= originY;
                        // For other locales, the factory box is given to a RelativeLayout wrapper,
                        // and the 12sp title is centered vertically inside that box rather than
                        // filling it.
                        RelativeLayout layout = new RelativeLayout(context);
                        layout.setLayoutParams(textLp);
                        RelativeLayout.LayoutParams adTitleLp = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                        adTitleLp.addRule(RelativeLayout.CENTER_VERTICAL);
                        adTitle.setLayoutParams(adTitleLp);
                        adTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        adTitle.setTextColor(colorHelper.resolveColor(FeedNativeProviderImpl.KEY_TITLE));
                        detachFromParent(adTitle);
                        layout.addView(adTitle);
                        adInfo.adView.addView(layout);
                    }
                }

                // The footer is shown only for locale 0, positioned like the title under the same
                // icon and button offsets. For any other locale, it is hidden.
                if(GameActHelper.getAppLocal() == 0) {
                    // 正文单行显示
                    if(adFooter != null) {
                        int iconWidth = iconLp.width;
                        int contentMaigin = adIcon == null ? 0 : iconWidth;
                        FrameLayout.LayoutParams bodyLp = layoutFactory.buildFooterParams(context, contentMaigin, btnLp.width);
                        bodyLp.gravity = Gravity.LEFT;
                        bodyLp.leftMargin = bodyLp.leftMargin - originX + CommonUtil.dip2px(context, 2);
                        bodyLp.topMargin -= originY;
                        adFooter.setLayoutParams(bodyLp);
                        adFooter.setTextColor(colorHelper.resolveColor(FeedNativeProviderImpl.KEY_TITLE));
                        detachFromParent(adFooter);
                        adInfo.adView.addView(adFooter);
                        adFooter.setSingleLine();
                        adFooter.setTextSize(COMPLEX_UNIT_SP, 10);
                        adFooter.setMaxEms(30);
                        adFooter.setEllipsize(TextUtils.TruncateAt.END);
                        adFooter.setMaxLines(1);
                    }
                } else {
                    // 正文不显示
                    if(adFooter != null) {
                        adFooter.setVisibility(View.GONE);
                    }
                }
            }
        } else if(adInfo.isPlatform("vungle")) {
            // For vungle, only the outer container is resized to fill width x height, and its
            // children are left as they are.
            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
            lp2.leftMargin = 0;
            lp2.topMargin = 0;
            lp2.width = width;
            lp2.height = height;
            lp2.gravity = Gravity.LEFT | Gravity.TOP;
            adView.setLayoutParams(lp2);
        }

        // The container is added only after all children are placed, and attachTo runs before the
        // click listener is bound, in the same order as layoutOld.
        container.addView(adInfo.adView,
                new RelativeLayout.LayoutParams(width, height));
        adInfo.attachTo(container);
        bindClick(adInfo, container, container);
    }

    @Override
    protected void showVideoBlock() {
        UserApp.LogE(TAG, "不支持豆腐块视频广告位");
    }
}
