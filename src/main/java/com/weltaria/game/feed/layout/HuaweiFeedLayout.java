/*
 * Places the prebuilt adInfo.adView in the inherited container and adjusts adInfo.rootLayout and
 * the separate icon, title, action and description views. When the isModel check matches, the old
 * layout stretches rootLayout and hides those four views. Under the same check, the new layout
 * pads adView by the picture margins, sizes rootLayout to the picture box and adds an ad label.
 * For styles 2 and 3 it also repositions the icon, action and title in coordinates relative to
 * that padding, moving the icon and title into adView. layoutOld and layoutNew both add adView at
 * the inherited width and height, record container as the layout container and bind clicks on it,
 * while the small-image and video-block slots only log errors.
 */
package com.weltaria.game.feed.layout;

import static com.weltaria.game.feed.FeedNativeProviderImpl.KEY_VC_ACTION;
import static com.weltaria.game.feed.FeedNativeProviderImpl.KEY_FOOTER;
import static com.weltaria.game.feed.FeedNativeProviderImpl.KEY_PICTURE;
import static com.weltaria.game.feed.FeedNativeProviderImpl.KEY_TITLE;
import static com.weltaria.game.feed.FeedNativeProviderImpl.KEY_VBC_ACTION;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.game.feed.FeedDrawables;

public class HuaweiFeedLayout extends BaseFeedLayout {

    /**
     * Only adView is shown here; the separate text, icon and button views are hidden rather than
     * removed, and each one is null-checked first.
     */
    @Override
    protected void layoutOld() {
        UserApp.LogD(TAG, "添加广告View, huawei广告");
        ViewGroup rootLayout = adInfo.rootLayout;
        View iconView = adInfo.iconView;
        TextView titleView = adInfo.titleView;
        TextView descView = adInfo.descView;
        Button actionView = adInfo.actionView;

        if (adInfo.isModel("huawei")) {
            CommonUtil.dip2px(context, 8.0F);
            ViewGroup.MarginLayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.setLayoutParams(lp);

            if (iconView != null) {
                iconView.setVisibility(View.GONE);
            }
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
            if (actionView != null) {
                actionView.setVisibility(View.GONE);
            }
            if (descView != null) {
                descView.setVisibility(View.GONE);
            }
        }
        // These steps run whether or not the model matched: container turns white and holds adView
        // at the inherited width and height.
        container.setBackgroundColor(Color.parseColor("#FFFFFF"));
        container.addView(adInfo.adView, new RelativeLayout.LayoutParams(width, height));
        adInfo.setLayoutContainer(container);
        bindClick(adInfo, container, container);
    }

    /**
     * Small-image slots are not supported; the method logs an error and adds nothing.
     */
    @Override
    protected void showSmallImage() {
        UserApp.LogE(TAG, "不支持小图广告位");
    }

    @Override
    protected void layoutNew() {
        UserApp.LogD(TAG, "添加广告View, Huawei广告-新版本");
        FrameLayout.LayoutParams pictureParams = layoutFactory.buildParams(KEY_PICTURE);
        // The picture's left and top margins become adView padding, and each margin below
        // subtracts them to map factory coordinates into the padded adView; for example, picture
        // margins 30/40 and button margins 200/300 give the action view 170/260.
        int leftMargin = pictureParams.leftMargin;
        int topMargin = pictureParams.topMargin;
        adInfo.adView.setPadding(leftMargin, topMargin, 0, 0);

        ViewGroup rootLayout = adInfo.rootLayout;
        if (adInfo.isModel("huawei")) {
            RelativeLayout.LayoutParams lp =  new RelativeLayout.LayoutParams(pictureParams.width, pictureParams.height);
            // Both margins come out as 0, because leftMargin and topMargin were read from these
            // same params, so rootLayout sits at the padded origin with the picture's width and
            // height.
            lp.leftMargin = pictureParams.leftMargin - leftMargin;
            lp.topMargin = pictureParams.topMargin - topMargin;
            rootLayout.setLayoutParams(lp);

            addAdLabel(context, rootLayout);

            if (adInfo.adStyle == 2 || adInfo.adStyle == 3) {
                View iconView = adInfo.iconView;
                TextView titleView = adInfo.titleView;
                TextView descView = adInfo.descView;
                Button actionView = adInfo.actionView;

                // 此处不添加desc
                UserApp.LogD(TAG, "添加广告View, Huawei广告-新版本 iconView : " + iconView);
                UserApp.LogD(TAG, "添加广告View, Huawei广告-新版本 actionView : " + actionView);

                // A single button box is reused for the icon's position, the action view's size
                // and the title's top edge.
                FrameLayout.LayoutParams buttonParams = layoutFactory.buildButtonParams();
                if (iconView != null) {
                    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(buttonParams.width, buttonParams.height);
                    // The icon takes the button's factory box, shifted 10dp left and forced to
                    // 20dp high, with 12dp padding on each side.
                    lp1.leftMargin = buttonParams.leftMargin - leftMargin - CommonUtil.dip2px(context, 10);
                    lp1.topMargin = buttonParams.topMargin - topMargin;
                    lp1.height = CommonUtil.dip2px(context, 20);
                    iconView.setPadding(CommonUtil.dip2px(context, 12), 0, CommonUtil.dip2px(context, 12) , 0);
                    iconView.setLayoutParams(lp1);
                    // Detaching comes first because ViewGroup.addView throws when the view already
                    // has a parent.
                    detachFromParent(iconView);
                    adInfo.adView.addView(iconView);
                }

                if (actionView != null) {
                    // The action view gets the button's factory box without the 10dp shift. It is
                    // restyled where it is and not moved to adView.
                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(buttonParams.width, buttonParams.height);
                    lp2.leftMargin = buttonParams.leftMargin - leftMargin;
                    lp2.topMargin = buttonParams.topMargin - topMargin;
                    int actionBgColor  = colorHelper.resolveColor(KEY_VBC_ACTION);
                    int actionColor = colorHelper.resolveColor(KEY_VC_ACTION);

                    actionView.setBackgroundDrawable(FeedDrawables.buildBackground(actionBgColor));
                    actionView.setTextColor(actionColor);
                    actionView.setPadding(0, 0, 0, 0);
                    actionView.setLayoutParams(lp2);
                    // The text comes from adInfo and is set at size 10, after the padding has been
                    // cleared so that the text fits the button box.
                    String buttonText = adInfo.getButtonText(context);
                    actionView.setText(buttonText);
                    actionView.setTextSize(10);
                }

                if (titleView != null) {
                    // The title is built with no icon offset, narrowed by 10dp, and its top is
                    // aligned with the button's top instead of its own.
                    FrameLayout.LayoutParams titleParams = layoutFactory.buildTitleParams(context, 0, buttonParams.width);
                    layoutFactory.buildParams(KEY_FOOTER);
                    RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(titleParams.width, titleParams.height);
                    lp3.width = titleParams.width - CommonUtil.dip2px(context, 10);
                    lp3.leftMargin = titleParams.leftMargin - leftMargin;
                    lp3.topMargin = buttonParams.topMargin - topMargin;
                    titleView.setLayoutParams(lp3);

                    titleView.setTextColor(colorHelper.resolveColor(KEY_TITLE));
                    detachFromParent(titleView);
                    adInfo.adView.addView(titleView);
                    // The title is made bold, kept to one line of at most 30 ems at 14sp, and ends
                    // with an ellipsis when it is too long.
                    titleView.getPaint().setFakeBoldText(true);
                    titleView.setSingleLine();
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    titleView.setMaxEms(30);
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    titleView.setMaxLines(1);
                }
            }
        }
        // This runs for every model and style, so adView is added with the picture-margin padding
        // set at the start of the method.
        container.addView(adInfo.adView, new RelativeLayout.LayoutParams(width, height));
        adInfo.setLayoutContainer(container);
        bindClick(adInfo, container, container);
    }

    /**
     * Video block slots only log an error, and nothing is added to container.
     */
    @Override
    protected void showVideoBlock() {
        UserApp.LogE(TAG, "不支持豆腐块视频广告位");
    }
}
