/*
 * Holds the shared state and entry point for feed-ad layouts. show() stores the context,
 * container, ad info, layout factory and color resolver, and measures the container. It then sends
 * the call to one of four abstract layout methods that subclasses implement. Subclasses use the
 * protected fields and the helpers for the AD label, click binding and detaching a view from its
 * parent.
 */
package com.weltaria.game.feed.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weltaria.common.UserApp;
import com.weltaria.game.R;
import com.weltaria.game.feed.ColorResolver;
import com.weltaria.game.feed.FeedAdsGameInfo;
import com.weltaria.game.feed.FeedLayoutFactory;
import com.weltaria.game.feed.GameAdsBtnType;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 *
 * 对信息流广告的布局代码进行封装.
 *
 */
public abstract class BaseFeedLayout {

    /**
     * TAG is static but is reassigned in every constructor, so all instances log with the simple
     * class name of the most recently constructed layout.
     */
    protected static String TAG = "";
    protected FeedLayoutFactory layoutFactory;
    protected ColorResolver colorHelper;
    protected ViewGroup container;
    protected FeedAdsGameInfo adInfo;
    protected Context context;
    protected int width, height;

    public BaseFeedLayout() {
        TAG = "Feed-" + getClass().getSimpleName();
    }

    /**
     * The measured size is used when the container has been laid out. If either side measures 0,
     * both width and height come from the container's layout params instead.
     */
    private void init(Context ctx, ViewGroup container,
                      final FeedAdsGameInfo entity,
                      FeedLayoutFactory layoutFactory,
                      ColorResolver colorHelper) {
        this.context = ctx;
        this.adInfo = entity;
        this.container = container;
        this.layoutFactory = layoutFactory;
        this.colorHelper = colorHelper;
        this.width = container.getWidth();
        this.height = container.getHeight();

        if(width == 0 || height == 0) {
            this.width = container.getLayoutParams().width;
            this.height = container.getLayoutParams().height;
        }
    }

    protected abstract void showSmallImage();

    protected abstract void showVideoBlock();

    protected abstract void layoutNew();

    protected abstract void layoutOld();


    /**
     * The listener goes on adView, but the click is reported with clickView. All callers here pass
     * the container for both.
     */
    protected void bindClick(final FeedAdsGameInfo entity,
                             final ViewGroup adView,
                             final ViewGroup clickView) {
        adView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserApp.LogD(TAG, String.format("点击%d号广告", entity.adId));
                entity.handleClick(clickView);
            }
        });
    }

    public void show(Context ctx, ViewGroup container,
                     FeedAdsGameInfo adInfo,
                     FeedLayoutFactory layoutFactory,
                     ColorResolver colorHelper) {
        init(ctx, container, adInfo, layoutFactory, colorHelper);
        // init has already stored the fields when this check runs. ctx must be an Activity,
        // because a non-null Context of another type fails the cast.
        if(ctx == null || ((Activity)ctx).isFinishing()) {
            UserApp.LogD(TAG, "ctx为空");
            return;
        }

        // 校验父布局的宽高
        if(width == 0 || height == 0) {
            UserApp.LogD(TAG, "添加广告View, 布局广告时宽高为空，直接返回了。");
            return;
        } else {
            UserApp.LogE(TAG, "开始展示" + adInfo.adType + "广告");
        }

        // New-layout ads fall back to layoutOld while layoutFactory is not ready. Other ads go to
        // the video block only for OVER_SCENE_VIDEO and to the small-image layout otherwise.
        if(adInfo.isNewLayout()) {
            // If a new-layout ad's factory is not ready, it falls back to layoutOld rather than
            // being skipped.
            if(canShowNewLayout()) {
                layoutNew();
            } else {
                layoutOld();
            }
        } else {
            if(adInfo.adType.equals(GameAdsBtnType.OVER_SCENE_VIDEO)) {
                showVideoBlock();
            } else {
                showSmallImage();
            }
        }
    }

    /**
     * True only when layoutFactory is ready and the ad asks for the new layout.
     */
    protected boolean canShowNewLayout() {
        // When called from show(), adInfo.isNewLayout() is already true, so factory readiness
        // alone decides the result there.
        return layoutFactory.isReady() && adInfo.isNewLayout();
    }

    /**
     * 增加AD标签
     */
    protected void addAdLabel(Context ctx, ViewGroup adView) {
        // The label is placed in the bottom-right corner of the given view, with zero margins and
        // a 180/255-alpha dark background, so whatever is under it stays faintly visible.
        String adTag = ctx.getResources().getString(R.string.api_ad);
        TextView tvAdLabel = new TextView(ctx);
        tvAdLabel.setText(adTag);
        tvAdLabel.setBackgroundColor(Color.argb(180, 30, 30, 30));
        tvAdLabel.setTextColor(Color.rgb(180, 180, 180));
        tvAdLabel.setTextSize(9);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        lp.setMargins(0, 0, 0, 0);

        adView.addView(tvAdLabel, lp);
    }


    /**
     * A view without a parent is left as it is, so this can be called on views that are not yet
     * attached.
     */
    protected void detachFromParent(View view) {
        ViewGroup parentView = (ViewGroup)view.getParent();
        if(parentView != null) {
            parentView.removeView(view);
        }
    }

}
