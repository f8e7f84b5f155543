/*
 * Loads one Xiaomi mediation banner into a FrameLayout that it places in rootView, then scales and
 * pads it once layout gives it a height, and reports each outcome through the notify methods of
 * BannerAdPlatform. startRequestAd parses the ids, checks the close cooldown with MiMoSdkManager,
 * initializes the SDK if needed and then calls initAd on the UI thread. initAd builds the
 * container and starts the load with mMimoAdListener. Dismiss, delayed click, render failure and
 * the optional close button all tear down through onFinishClearCache. isShowAd and isClosed are
 * reset per request, so notifyCloseAd runs at most once per cycle.
 */
package ad.mimo.nativeinters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.MessageUtils;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;

import java.util.List;

import ad.mimo.config.AdBannerConfig;
import ad.mimo.config.AdPlatConfig;
import ad.mimo.listener.AdBannerCallback;
import ad.mimo.utils.AdLogger;

public class MimoBannerAdapter extends BannerAdPlatform {

	public static final int ADPLAT_ID = 640;//自定义广告平台id
	/**
	 * Set by the first onAdShow of a cycle, so later onAdShow calls count as internal rotation;
	 * cleared by startRequestAd and onFinishClearCache.
	 */
	private boolean isShowAd = false;
	private boolean isClosed = false;//一次请求周期内，只允许一次close

	private FrameLayout container;
	private MMAdBanner mAdBanner;
	private MMBannerAd mBannerAd;

	private int BANNER_FAIL_TIME = 1000 * 60 * 1;//配置广告加载超时时间 60秒
	private int BANNER_REFRESH_TIME = 1000 * 60 * 60;//配置广告刷新时间，这里位 1小时
	/**
	 * Last non-zero container height in pixels, taken in the layout listener and used to size the
	 * padding.
	 */
	int bannerHeight = 0;

	public MimoBannerAdapter(ViewGroup viewGroup, Context context, AdBannerConfig adBannerConfig, AdPlatConfig adPlatConfig, AdBannerCallback adBannerCallback) {
		super(viewGroup, context, adBannerConfig, adPlatConfig, adBannerCallback);
	}


	private MMAdBanner.BannerAdListener mMimoAdListener = new MMAdBanner.BannerAdListener() {

		@Override
		public void onBannerAdLoadError(MMAdError mmAdError) {
			// Late callbacks are dropped once isTimeOut is set; the casts of ctx here and below
			// require ctx to be an Activity.
			if (isTimeOut) {
				return;
			}
			if (ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}
			String req = " onBannerAdLoadError 加载失败 code：" + mmAdError.errorCode + " msg:" + mmAdError.errorMessage;
			log(req);
			notifyRequestAdFail(req);
		}

		@Override
		public void onBannerAdLoaded(List<MMBannerAd> list) {
			log(" onBannerAdLoaded ");

			if (isTimeOut) {
				return;
			}
			if (ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}

			if (null == list || list.size() == 0) {
				notifyRequestAdFail(" request failed");
				return;
			}

			// Only the first ad of the list is used.
			mBannerAd = list.get(0);

			if (null == mBannerAd) {
				notifyRequestAdFail(" request failed mBannerAd null");
				return;
			}

			// banner_scale_size stays 1 under compliance or for a game not allowed a big banner;
			// otherwise the online value is used, and anything outside 1..3 falls back to 1 (for
			// example "2.5" stays 2.5, "4" becomes 1).
			int is_compliance = MessageUtils.parseInt(BaseActivityHelper.getOnlineConfigParams("is_compliance"),0);
			float banner_scale_size = 1.f;
			float scale = 1.0f;
			if(is_compliance == 1 || !isCurrentGameHeight()){
				banner_scale_size = 1.f;
			}else {
				banner_scale_size = MessageUtils.parseFloat(BaseActivityHelper.getOnlineConfigParams("banner_scale_size"), 1.f);
				if(banner_scale_size < 1.f || banner_scale_size > 3.f) {
					banner_scale_size = 1.f;
				}
			}
			log( "banner_scale_size:" + banner_scale_size + " is_compliance:" + is_compliance);
			// mimo DSPs get 0.8, or 1.0 when banner_scale_size is above 1; jingdong and tencent
			// keep 1.0; any other or null name takes banner_scale_size, so "bytedance" with size 2
			// scales by 2.
			if (mBannerAd.getDspName() != null && mBannerAd.getDspName().contains("mimo")) {
				log(" ad mimo");
				if (!(banner_scale_size > 1)) {
					scale = 0.8f;
				}
			} else if (mBannerAd.getDspName() == null || !mBannerAd.getDspName().contains("jingdong") && !mBannerAd.getDspName().contains("tencent")) {
				scale = banner_scale_size;
			}
			float scaleFinal = scale;
			log( "mBannerAd.getDspName() " +  mBannerAd.getDspName() + " banner_scale_size: " + banner_scale_size + " scale:" + scale);
			// Waits for the first layout with a non-zero height, applies the scale once and then
			// unregisters; it also unregisters if rootView is gone.
			container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (ctx == null || ((Activity) ctx).isFinishing()) {
						return;
					}
					if(container == null) return;
					if(rootView == null){
						try {
							container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}catch (Exception e){
							e.printStackTrace();
						}
						return;
					}

					if (container.getHeight() != 0) {
						bannerHeight = container.getHeight();
						log("BannerView onGlobalLayout height " + bannerHeight);
						// setScaleY only changes drawing, not the measured height, so the padding
						// below makes rootView match the scaled look.
						container.setScaleY(scaleFinal);
						if(scaleFinal <= 1.0f) {
							// Negative padding shrinks rootView: height 100 at scale 0.8 gives
							// (int)(-19.99…)/2 = -9 px top and bottom; at scale 1.0 the padding is
							// 0.
							rootView.setPadding(0, (int) (bannerHeight* (scaleFinal -1.f)) /2, 0, (int) (bannerHeight* (scaleFinal -1.f)) /2);
						} else {
							if(mBannerAd != null && mBannerAd.getDspName() != null &&mBannerAd.getDspName().contains("mimo")){
								rootView.setPadding(0, 0, 0, 0);
							}else {
								// The cast applies before the minus and the division, so height
								// 100 at scale 2 gives -(100)/2 = -50 px of bottom padding.
								rootView.setPadding(0, 0, 0, -(int) (bannerHeight* (scaleFinal -1.f)) /2);
							}
						}
						try {
							container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}
			});

			// Success is reported before show() is called, so a later render failure follows a
			// success report.
			notifyRequestAdSuccess();//广告请求成功回调

			mBannerAd.show(new MMBannerAd.AdBannerActionListener() {  //广告交互回调
				@Override
				public void onAdClicked() { // 广告点击
					if (isTimeOut) {
						return;
					}
					if (ctx == null || ((Activity) ctx).isFinishing()) {
						return;
					}
					log( " onAdClicked 点击广告");
					// 广告被点击
					notifyClickAd();
					if (container != null) {
						// Two seconds after a click the ad is torn down and the cycle ends with a
						// failure report, the same sequence as a dismiss.
						container.postDelayed(new Runnable() {
							@Override
							public void run() {
								log( "点击广告2秒后移除广告");
								onFinishClearCache();
								if (!isClosed) {
									notifyCloseAd();
									isClosed = true;
								}
								// Records the close for the reshow check made through
								// isBannerReshowDue in startRequestAd.
								MiMoSdkManager.getInstance().markBannerClosed();
								notifyRequestAdFail("");
							}
						}, 2000);
					}
				}

				@Override
				public void onAdDismissed() { // 广告被关闭
					if (isTimeOut) {
						return;
					}
					if (ctx == null || ((Activity) ctx).isFinishing()) {
						return;
					}
					log( " onAdDismissed 关闭广告");
					onFinishClearCache();
					if (!isClosed) {
						notifyCloseAd();
						isClosed = true;
					}
					MiMoSdkManager.getInstance().markBannerClosed();
					notifyRequestAdFail("");
				}

				@Override
				public void onAdRenderFail(int errorCode, String msg) {
					//广告展示错误
					log(" onAdRenderFail " + msg);
					// Unlike the other handlers, this one has neither the timeout nor the Activity
					// guard and does not record a close with MiMoSdkManager.
					onFinishClearCache();
					if (!isClosed) {
						notifyCloseAd();
						isClosed = true;
					}
					notifyShowAdError(0,"");
					notifyRequestAdFail("");
				}

				@Override
				public void onAdShow() {
					if (isTimeOut) {
						return;
					}
					if (ctx == null || ((Activity) ctx).isFinishing()) {
						return;
					}
					log( " onAdShow 展示广告");

					if (!isShowAd) {//过滤内部轮转的情况
						// 展示上报
						notifyShowAd();
						isShowAd = true;
					} else {
						//内部轮转时手动上报请求和展示
						log( " 内部轮转");
						// Rotations bypass notifyShowAd, so the request and the show are reported
						// directly.
						reportRequestAd();
						reportRequest();
						reportShow();
					}
				}
			});

			if (rootView != null) {
				ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
				if (layoutParams != null && layoutParams instanceof RelativeLayout.LayoutParams) {
					RelativeLayout.LayoutParams relP = (RelativeLayout.LayoutParams) layoutParams;
					// A non-zero top margin in RelativeLayout params is cleared so the banner sits
					// at the top of its slot.
					if (relP.topMargin != 0) {
						relP.topMargin = 0;
						rootView.setLayoutParams(relP);
					}
				}
			}

			// The hand-made close button is added only for bytedance DSPs.
			if (mBannerAd.getDspName() != null && mBannerAd.getDspName().contains("bytedance")) {
				log("添加关闭按钮");
				addCloseButton();
			}
		}
	};

	private void addCloseButton() {
		// The drawable id is looked up by name; -1 means it is missing, and then no button is
		// added.
		int mimoid_close = CtUrlHelper.getIdByName("drawable", "ic_ad_close");
		log(" mimoid_close" + mimoid_close);
		if(mimoid_close == -1){
			return;
		}
		Drawable closeDrawable = ctx.getResources().getDrawable(mimoid_close);
		Button button = new Button(ctx);
		button.setBackgroundDrawable(closeDrawable);
		button.setPadding(0, 0, 0, 0);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				log("  closeBtn 关闭广告");
				onFinishClearCache();
				if (!isClosed) {
					notifyCloseAd();
					isClosed = true;
				}
				MiMoSdkManager.getInstance().markBannerClosed();
				notifyRequestAdFail("");
			}
		});

		int width = CommonUtil.dip2px(ctx, 20f);
		int height = CommonUtil.dip2px(ctx, 20f);
		FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(width,height);
		buttonLayoutParams.setMargins(0, 0, 0, 0);

		float show_left_closeButton_banner = MessageUtils.parseFloat(BaseActivityHelper.getOnlineConfigParams("show_left_closebutton_banner"),0f);
		int is_compliance = MessageUtils.parseInt(BaseActivityHelper.getOnlineConfigParams("is_compliance"),0);
		if(is_compliance == 1){
			show_left_closeButton_banner = 0;
		}
		// 按随机值决定关闭按钮显示在左侧还是右侧
		float isLeftShowClose = MessageUtils.toFloat(Math.random() * 10);
		log(" show_left_closeButton_banner: " + show_left_closeButton_banner + " isLeftShowClose:" + isLeftShowClose);
		if (isLeftShowClose != 0 && isLeftShowClose <= show_left_closeButton_banner) {
			buttonLayoutParams.gravity = Gravity.START;
		}else {
			buttonLayoutParams.gravity = Gravity.END;
		}
		button.setLayoutParams(buttonLayoutParams);
		if(container != null) {
			container.addView(button);
		}
	}

	@Override
	public int getBannerFailTime() {
		return BANNER_FAIL_TIME;
	}

	@Override
	public int getBannerRefreshTime() {
		return BANNER_REFRESH_TIME;
	}

	@Override
	public void onFinishClearCache() {
		// isShowAd is cleared on the calling thread; the view and SDK work is posted to the UI
		// thread.
		if (ctx == null) {
			return;
		}
		isShowAd = false;
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					log( "onFinishClearCache container : " + container);
					// 此处进行资源的回收销毁 移除缓存对象
					if (mBannerAd != null) {
						mBannerAd.destroy();
						mBannerAd = null;
					}

					if (container != null ) {
						container.setVisibility(View.GONE);
					}
					if (rootView != null) {
						// Removing the container and clearing the padding undoes what initAd and
						// the layout listener set up.
						rootView.removeView(container);
						rootView.setPadding(0, 0, 0, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
                    log( "onFinishClearCache  e :" + e.getMessage());
				}
			}
		});
	}

	@Override
	public void requestTimeOut() {
		log("requestTimeOut");
		// Timeout handling goes entirely through the inherited finish().
		finish();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public boolean startRequestAd() {
		hideCloseBtn();
		//解析appid和pid
		String[] adIds = adPlatConfig.adIdVals.split(",");
		if (adIds.length < 2)
		{
			return false;
		}
		// The per-cycle flags are reset only after the id check passes.
		isShowAd = false;
		isClosed = false;
		String appid = adIds[0];
		final String pid = adIds[1];
        log("广告开始 appid : " + appid + " pid : " + pid);

		if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) {
			return false;
		}
		if (ctx == null || ((Activity)ctx).isFinishing()) {
			return false ;
		}
		// The close-recovery time is passed in before the check, so a recent close makes the
		// request return false.
		MiMoSdkManager.getInstance().setBanCloseTime(getBannerCloseTime()); //banner 关闭之后恢复时间
		if(!MiMoSdkManager.getInstance().isBannerReshowDue()){
			log("关闭广告时间没有超过 横幅关闭恢复时间，不展示广告");
			return false;
		}
		// The SDK is initialized once, and the load waits for its callback; true means only that a
		// request started, and the result arrives later through the listener.
		if(!MiMoSdkManager.getInstance().isInitialized()){
			MiMoSdkManager.getInstance().initSdk(ctx, appid, new MiMoSdkManager.InitListener() {
				@Override
				public void onInitSucceed() {
					initAd(pid);
				}

				@Override
				public void onInitFail() {
					notifyRequestAdFail("ad init fail");
				}
			});
		}else {
			initAd(pid);
		}

		return true;
	}

	private void initAd(final String pid){
		((Activity)ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Each call makes a fresh container, centred horizontally, and replaces every
					// child of rootView with it.
					container = new FrameLayout(ctx);
					RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					ll.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					container.setLayoutParams(ll);
					if (rootView != null) {
						rootView.removeAllViews();
						rootView.addView(container);
					}
					mAdBanner = new MMAdBanner(ctx, pid);
					mAdBanner.onCreate();
					MMAdConfig adConfig = new MMAdConfig();
					adConfig.supportDeeplink = true; //支持原生的deeplink跳转
					// Fixed request sizes: 640x320 images in a 600x90 view.
					adConfig.imageWidth = 640;
					adConfig.imageHeight = 320;
					adConfig.viewWidth = 600;
					adConfig.viewHeight = 90;

					adConfig.setBannerContainer(container);
					// The Activity is checked again because the build ran later on the UI thread.
					if (ctx == null || ((Activity)ctx).isFinishing()) {
						return ;
					}
					adConfig.setBannerActivity((Activity) ctx);
					mAdBanner.load(adConfig, mMimoAdListener);
				} catch (Exception e) {
					// Any exception during setup, such as from the SDK constructor or load, is
					// reported as a request failure with its message.
					String msg = e.getMessage();
					notifyRequestAdFail(msg);
				}
			}
		});
	}

	//大banner 根据游戏名判断是否支持
	private boolean isCurrentGameHeight(){
		// An empty list allows every game; otherwise the game name must equal one comma-separated
		// entry exactly, with no trimming, so "a, b" does not match "b", and an empty game name
		// returns false.
		String big_banner_games_name = BaseActivityHelper.getOnlineConfigParams(ctx, "big_banner_games_name");
		if(TextUtils.isEmpty(big_banner_games_name)){
			return true;
		}
		String currentGameName = com.tallara.common.statistic.StatisticManager.getInstance().getGameName();
		if(TextUtils.isEmpty(currentGameName)){
			return false;
		}
		String[] big_banner_games_names = big_banner_games_name.split(",");
		for(String g_name : big_banner_games_names){
			if(currentGameName.equals(g_name)){
				return true;
			}
		}
		return false;
	}

	private void log(String msg) {
        // Each line is prefixed with the platform id so logs from different platforms can be told
        // apart.
        AdLogger.LogDByDebug((adPlatConfig.platId + "------Mimo Banner ") + msg);
	}
}
