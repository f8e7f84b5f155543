/*
 * Loads one native feed ad through the MMAdFeed SDK and shows it as a full-screen interstitial
 * whose layout is built in code. startRequestAd reads the app and placement ids, initialises the
 * SDK through MiMoSdkManager if it is not yet initialised, and initAd then loads on the UI thread
 * with feedAdListener as the callback. For a video ad the listener builds the view at once;
 * otherwise it first fetches one image through Volley and builds the view when the bitmap arrives.
 * initIntersView reports request success, lays out the dialog from a 1080-pixel-wide design scaled
 * to the screen, and registers it with the SDK; startShowAd attaches it to the activity, and
 * onFinishClearCache detaches it and releases the ad.
 */
package ad.mimo.nativeinters;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.utils.MessageUtils;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ad.mimo.config.AdConfig;
import ad.mimo.config.AdPlatConfig;
import ad.mimo.utils.AdLogger;
import ad.mimo.listener.AdEventListener;

/**
 * Every field below describes the latest request only; a new startRequestAd clears isloaded and
 * overwrites the rest as callbacks arrive.
 */
public class MimoNativeInterstitialAd extends InterAdBase {

	// 广告的平台ID
	public final static int ADPLAT_ID = 783;
	// 日志输出
	private static String TAG = ADPLAT_ID+"------Mimo Native Inters New2 ";
	/**
	 * True only once a view has been built for a loaded ad; startShowAd checks it again inside its
	 * Runnable, and it is cleared when a request starts, on clear and on close.
	 */
	private boolean isloaded=false;
	// 请求队列
	private VolleySingleton singleton;
	// 图片请求
	private ImageRequest mImageRequest;
	/**
	 * Filled only for image ads; the non-video branch of initIntersView reads it, so the bitmap
	 * must arrive before that method runs.
	 */
	private Bitmap mImgBitmap;
	/**
	 * The first ad of the latest load; onFinishClearCache destroys it and sets it to null.
	 */
	private MMFeedAd feedAd;
	/**
	 * The call-to-action frame, kept so startShowAd can animate it.
	 */
	private FrameLayout action;
	/**
	 * Added hidden; startShowAd makes it visible after the configured delay.
	 */
	private ImageView  closeImg;
	private RelativeLayout intersRootView = null;

	// 构造函数，需要在new的时候传入一些必要的参数
	public MimoNativeInterstitialAd(Context context, AdConfig adConfiguration,
									AdPlatConfig adPlatConfig, AdEventListener adListener) {
		super(context, adConfiguration, adPlatConfig, adListener);
	}
	private MMAdFeed.FeedAdListener feedAdListener=new MMAdFeed.FeedAdListener() {
		@Override
		public void onFeedAdLoadError(MMAdError error) {
			// 错误信息
			// 通过判断ctx和isTimeOut，不给超时后的广告填充上去
			if (!isTimeOut&&ctx!=null&&!((Activity)ctx).isFinishing()) {
				String error_message = "errorCode : "+ error.errorCode + " errorMsg:" + error.errorMessage;
				log("onAdFailed ： "+ error_message);
				// 通知父类请求广告失败
				notifyRequestAdFail(error_message);
			}
		}

		@Override
		public void onFeedAdLoaded(List<MMFeedAd> refs) {
			// 通过判断ctx和isTimeOut，不给超时后的广告填充上去
			if (!isTimeOut&&ctx!=null&&!((Activity)ctx).isFinishing()) {
				// Only the first entry is used, which matches adCount = 1 in initAd; an empty list
				// or a null first ad counts as a failed request.
				if(refs == null ||refs.size()==0||refs.get(0)==null) {
					log(" ad is null request failed");
					notifyRequestAdFail( " request failed");
					return;
				}
				log(" 请求成功  refs.size() : "+refs.size());
				feedAd = refs.get(0);
				// 通过ad对象来获取广告相关数据
				log("feedAd imgUrl: " + feedAd.getImageList());
				log("feedAd title: " + feedAd.getTitle());
				log("feedAd desc: " + feedAd.getDescription());
				 log("feedAd type: " + (feedAd.getPatternType()));
				// dsp渠道
				log("DspName: " + feedAd.getDspName());

				// The video branch only checks here that a video view exists; initIntersView
				// fetches it again to place it, and isloaded is set after that method has already
				// reported success.
				if(feedAd.getPatternType() == 5) {// 视频广告单独处理

					View videoView=feedAd.getVideoView(ctx);
					if( videoView!= null){
						log("视频请求成功" );
						initIntersView();
						isloaded=true;

					}else {
						log("视频请求失败");
						notifyRequestAdFail("视频请求失败");
					}

				}else{
					//大图 1张
					String imgUrl = "";
					// The icon URL is the fallback image, and an ad with no icon gives an empty
					// string here.
					String iconUrl = (feedAd.getIcon() == null ? "" : feedAd.getIcon().getUrl());
					// The first image is used only if the list is non-empty and its first entry
					// has a non-empty URL; otherwise the icon URL is used, and if both are empty
					// the request fails.
					if (feedAd.getImageList() != null && feedAd.getImageList().size() != 0 && feedAd.getImageList().get(0) != null && !TextUtils.isEmpty(feedAd.getImageList().get(0).getUrl())) {
						imgUrl = feedAd.getImageList().get(0).getUrl();
					}else {
						//没有大图时用icon
						imgUrl=iconUrl;
					}
					log("imageUrl "+imgUrl);
					log("iconUrl "+iconUrl);
					if(TextUtils.isEmpty(imgUrl)){
						log( "image list is empty");
						notifyRequestAdFail(" request failed");
					}else {

						log("imgUrl:"+imgUrl);
						// In Volley, a max width and height of 0 mean the image is not downscaled,
						// and RGB_565 decodes it with two bytes per pixel and no alpha.
						mImageRequest=new ImageRequest(imgUrl, new Response.Listener<Bitmap>(){
							@Override
							public void onResponse(Bitmap bitmap) {
								// The download can finish after the timeout, so the same guard as
								// in the load callbacks is applied again before any view is built.
								if (!isTimeOut&&ctx!=null&&!((Activity)ctx).isFinishing()) {

									log(" onResponse bitmap : " + bitmap);
									if (bitmap != null) {
										log("网络图片请求成功");
										// isloaded is set before initIntersView here, unlike the
										// video branch.
										isloaded=true;
										mImgBitmap = bitmap;
										initIntersView();
									} else {
										// 请求失败
										notifyRequestAdFail("请求图片错误");
									}
								}
							}
						}, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener(){

							// Any network or decode error is reported as a failed request.
							@Override
							public void onErrorResponse(VolleyError error) {
								// 请求失败
								notifyRequestAdFail("请求图片失败");
							}

						});

						// singleton is set in startRequestAd; if it is null the request is never
						// queued and neither listener runs.
						if(singleton!=null)
							singleton.addToRequestQueue(mImageRequest);
					}

				}
			}
		}
	};

	@Override
	public boolean isLoaded() {
		// Reports only whether a view has been built; it does not check that the ad is still
		// attached or shown.
		return isloaded;
	}

	// 关闭插屏广告
	@Override
	public void onFinishClearCache() {
		log("onFinishClearCache");
		// Nothing is released once the activity is finishing; otherwise isloaded is cleared at
		// once on the caller's thread, and the view work is posted to the UI thread.
		if(ctx!=null&&!((Activity) ctx).isFinishing()){
			isloaded=false;
			((Activity) ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// One catch covers every release step, so an exception in an earlier step
					// skips the later ones.
					try {
						// 释放各种资源
						if(intersRootView != null) {
							ViewGroup viewGroup = (ViewGroup) intersRootView.getParent();
							if (viewGroup != null)
								viewGroup.removeView(intersRootView);
							intersRootView = null;
						}
						if(feedAd != null)
						{
							feedAd.destroy();
							feedAd = null;
						}
						if(mImageRequest != null) {
							// Cancelling keeps Volley from delivering a late bitmap to the
							// listener for a cleared ad.
							mImageRequest.cancel();
							mImageRequest=null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

		}

	}

	// 请求超时
	@Override
	public void requestTimeOut() {
		// A timeout is handled by the base class's finish.
		finish();
	}

	// 获取广告参数
	@Override
	public boolean startRequestAd() {
		// adIdVals holds "appid,pid"; for example "123,456" gives appid "123" and pid "456", and
		// any parts after the second are ignored.
		isloaded=false;
		String[] adIds = adPlatConfig.adIdVals.split(",");

		// A value with no comma, such as "123", splits into one part and the request is refused.
		if(adIds.length < 2)
			return false;
		String appid = adIds[0];
		String pid = adIds[1];
		log("广告开始 appid : " + appid +" pid : " + pid);

		// ",456" does split into two parts, but its empty appid is refused here.
		if(TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) {
			return false;
		}

		if(ctx==null||((Activity) ctx).isFinishing())
			return false;

		// The shared request queue is taken from the application object, not the activity.
		singleton = VolleySingleton.getInstance(UserAppHelper.curApp());

		// The SDK is initialised only if it is not yet initialised; either way initAd runs, and
		// true only means the request was started, with the result coming later through the notify
		// calls.
		boolean isInited = MiMoSdkManager.getInstance().isInitialized();
		if (!isInited) {
			//初始化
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
		} else {
			initAd(pid);
		}
		return true;
	}

	// 展示广告
	@Override
	public void startShowAd() {
		log("startShowAd");
		final Activity activity=(Activity)ctx;
		if(activity!=null&&!activity.isFinishing()){

			// If no view was built, nothing is attached and no callback is made.
			if (intersRootView != null) {
				((Activity) ctx).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Re-checked inside the Runnable because a close or clear can reset
						// isloaded between posting and running.
						if (isloaded) {

							RelativeLayout.LayoutParams rel = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
							// The view is detached first because Android's addView throws when a
							// child already has a parent, as it would on a second show.
							ViewGroup viewGroup = (ViewGroup)intersRootView.getParent();
							if (viewGroup != null)
								viewGroup.removeView(intersRootView);
							// 添加广告视图
							activity.addContentView(intersRootView, rel);

							// The online value is a delay in seconds with 0 as the fallback given
							// to parseInt; for example 3 shows the close button after 3000 ms.
							int delay = MessageUtils.parseInt(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_two"),0);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									closeImg.setVisibility(View.VISIBLE);
								}
							}, delay*1000);

							// A non-zero online value makes the button pulse from full size to
							// half and back in 2000 ms steps, reversing, for 200 repeats after the
							// first run.
							if(MessageUtils.parseInt(BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_two"),0) != 0) {
								ObjectAnimator scaleY = ObjectAnimator.ofFloat(action, "scaleY", new float[]{1.0f, 0.5f, 1.0f});
								ObjectAnimator   scaleX = ObjectAnimator.ofFloat(action, "scaleX", new float[]{1.0f, 0.5f, 1.0f});
								scaleY.setDuration(2000);
								scaleY.setRepeatCount(200);
								scaleY.setRepeatMode(ObjectAnimator.REVERSE);
								scaleY.start();
								scaleX.setDuration(2000);
								scaleX.setRepeatCount(200);
								scaleX.setRepeatMode(ObjectAnimator.REVERSE);
								scaleX.start();
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Holds a computed pixel size for one scaled element.
	 */
	class LayoutSize{
		public int width;
		public int height;
	}
	/**
	 * Every size and margin below is a design value for a 1080-pixel-wide screen times width/1080;
	 * on a 720-pixel screen the 800-pixel title bar becomes 533 pixels, and each drawable keeps
	 * its own aspect ratio.
	 */
	private void initIntersView() {
		// The same guard as the listener, plus a null feedAd; success is reported before any view
		// is built.
		if(feedAd == null || ctx==null|| ((Activity) ctx).isFinishing()) {
			notifyRequestAdFail("ad null");
			return;
		}
		log(" 请求成功");
		notifyRequestAdSuccess();


		// 广告根View布局
		intersRootView = new RelativeLayout(ctx);
		intersRootView.setBackgroundColor(Color.argb(180, 30, 30, 30));
		// Consuming every touch keeps the screen beneath the overlay from receiving input while it
		// is shown.
		intersRootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		int width = BaseActivityHelper.getScreenWidth(ctx);
		//弹窗
		int id = CtUrlHelper.getIdByName("drawable", "native_new2_container");
		Drawable container = ctx.getResources().getDrawable(id);
		// The container is as wide as the screen, and its height follows the drawable's ratio; for
		// example a 540x900 drawable on a 1080 screen becomes 1080x1800.
		float cwidth = width*1080/1080;
		float containerBi = cwidth / container.getIntrinsicWidth();
		LayoutSize containerSize = new LayoutSize();
		containerSize.width = (int)(container.getIntrinsicWidth() * containerBi);
		containerSize.height = (int)(container.getIntrinsicHeight() * containerBi);
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(containerSize.width,containerSize.height);
		rParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		rParams.setMargins(0, 0, 0,(int)(100f*width/1080f));
		FrameLayout contentView = new FrameLayout(ctx);
		contentView.setBackground(container);
		intersRootView.addView(contentView,rParams);

		//标题栏
		id = CtUrlHelper.getIdByName("drawable", "native_new2_top");
		Drawable top = ctx.getResources().getDrawable(id);
		LayoutSize topsize = new LayoutSize();
		float twidth = width*800f/1080f;
		float topabi = twidth/ top.getIntrinsicWidth();
		topsize.width = (int)(top.getIntrinsicWidth() * topabi);
		topsize.height = (int)(top.getIntrinsicHeight() * topabi);
		FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(topsize.width, topsize.height);
		topParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		topParams.setMargins(0,(int)(6f*width/1080f), 0, 0);
		FrameLayout topAction = new FrameLayout(ctx);
		topAction.setBackground(top);
		contentView.addView(topAction,topParams);

		String title = "游戏使人快乐";
		log(" request success mNativeData.getTitle() : " + feedAd.getTitle());
		if(feedAd.getTitle() != null) {
			title = feedAd.getTitle();
			// Titles longer than 6 characters are cut to 6. A title of exactly 6 is kept whole,
			// and "ABCDEFG" becomes "ABCDEF".
			if(title.length() > 6) {
				title = title.substring(0, 6);
			}
		}
		TextView messageLabel = new TextView(ctx);
		messageLabel.setSingleLine();
		messageLabel.setEllipsize(TextUtils.TruncateAt.END);
		messageLabel.setText(title);
		// Text sizes passed this way are in sp, so they do not follow the width/1080 scaling used
		// for the layout.
		messageLabel.setTextSize(32);
		messageLabel.setTextColor(Color.rgb(62, 0, 2));
		FrameLayout.LayoutParams  messageLabelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		messageLabelParams.gravity = Gravity.CENTER;
		messageLabelParams.setMargins(0, (int)(24f*width/1080f), 0, 0);
		topAction.addView(messageLabel,messageLabelParams);



		id = CtUrlHelper.getIdByName("drawable", "native_new2_adback");
		Drawable adBack = ctx.getResources().getDrawable(id);
		LayoutSize adBackSize = new LayoutSize();
		float adBackWidth = 654f*width/1080f;
		float adBackBi = adBackWidth/ adBack.getIntrinsicWidth();
		adBackSize.width = (int)(adBack.getIntrinsicWidth() * adBackBi);
		adBackSize.height = (int)(adBack.getIntrinsicHeight() * adBackBi);

		FrameLayout.LayoutParams imgParam = new FrameLayout.LayoutParams( adBackSize.width,adBackSize.height);
		imgParam.gravity = Gravity.CENTER_HORIZONTAL;
		imgParam.setMargins(0, (int)(445f*width/1080f), 0, 0);
		FrameLayout imageContentView = new FrameLayout(ctx);
		imageContentView.setBackground(adBack);
		contentView.addView(imageContentView,imgParam);

		LayoutSize mImgSize = new LayoutSize();
		// The video box is 638 design pixels wide at 16:9; on a 1080 screen that is 638 by
		// 638*9/16 = 358 after integer division.
		if(feedAd.getPatternType() == 5) {
			//video
			mImgSize.width = (int) ( 638f*width/1080f);
			mImgSize.height = mImgSize.width * 9 / 16;
			log("视频控件宽高 :" + mImgSize.width  + "   " + mImgSize.height);
			View videoView=feedAd.getVideoView(ctx);
			FrameLayout.LayoutParams  imageViewParams = new FrameLayout.LayoutParams(mImgSize.width,mImgSize.height);
			imageViewParams.gravity=Gravity.CENTER;  //局部居中
			imageContentView.addView(videoView, imageViewParams);
		}else{
			// The image fits inside a 638x460 box with its aspect ratio kept by using the smaller
			// ratio; on a 1080 screen a 1000x500 bitmap gives ratios 0.638 and 0.92 and is shown
			// at 638x319.
			float mImgWidth = mImgBitmap.getWidth();
			float mImgHeight = mImgBitmap.getHeight();
			float cropWidth = 638f*width/1080f;
			float cropHeight = 460f * width/1080f;

			float widthBi = cropWidth / mImgWidth;
			float heightBi = cropHeight / mImgHeight;
			if (widthBi < heightBi) {
				heightBi = widthBi;
			}

			mImgSize.width = (int) (mImgWidth * heightBi);
			mImgSize.height = (int) (mImgHeight * heightBi);


			FrameLayout.LayoutParams  imageViewParams = new FrameLayout.LayoutParams(mImgSize.width,mImgSize.height);
			imageViewParams.gravity=Gravity.CENTER;  //局部居中
			ImageView imageView=new ImageView(ctx);
			imageView.setImageBitmap(mImgBitmap);
			imageContentView.addView(imageView, imageViewParams);
		}

		//logo
		id=CtUrlHelper.getIdByName("drawable", "adlogo");
		// The ad logo is added only when the resource lookup does not return -1; the other
		// drawables are looked up without this check.
		if(id!=-1){
			Drawable adlogo = ctx.getResources().getDrawable(id);
			LayoutSize adlogoSize = new LayoutSize();
			float adlogoWidth = 80f*width/1080f;
			float adlogoBi = adlogoWidth/ adlogo.getIntrinsicWidth();
			adlogoSize.width = (int)(adlogo.getIntrinsicWidth() * adlogoBi);
			adlogoSize.height = (int)(adlogo.getIntrinsicHeight() * adlogoBi);

			ImageView adFlagImgView = new ImageView(ctx);
			adFlagImgView.setImageDrawable(adlogo);
			adFlagImgView.setScaleType(ImageView.ScaleType.FIT_XY);
			FrameLayout.LayoutParams adFlagParams = new FrameLayout.LayoutParams(adlogoSize.width,adlogoSize.height);
			adFlagParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			int margin = (int)(16f*width/1080f);
			adFlagParams.setMargins(0,0,margin,margin);
			imageContentView.addView(adFlagImgView,adFlagParams);
		}

		//描述
		String desc = "";
		log(" request success mNativeData.getDesc() : " + feedAd.getDescription());
		// The description is not cut to a length; its width is the image backing's width less 30
		// design pixels.
		desc = feedAd!=null?feedAd.getDescription():"";
		TextView descLabel = new TextView(ctx);
		descLabel.setText(desc);
		descLabel.setTextSize(14);
		descLabel.setTextColor(Color.rgb(250, 227, 175));
		descLabel.setEllipsize(TextUtils.TruncateAt.END);
		FrameLayout.LayoutParams   descLabelParams = new FrameLayout.LayoutParams(adBackSize.width - (int)(30f*width/1080f),FrameLayout.LayoutParams.WRAP_CONTENT);
		descLabelParams.gravity = Gravity.CENTER_HORIZONTAL;
		descLabelParams.setMargins(0, (int)(970f*width/1080f), 0, 0);

		contentView.addView(descLabel,descLabelParams);

		//按钮
		id = CtUrlHelper.getIdByName("drawable", "native_new2_bottom");
		Drawable bottom = ctx.getResources().getDrawable(id);
		LayoutSize bottomSize = new LayoutSize();
		float bottomWidth =  654f*width/1080f;
		float bottomBi = bottomWidth/ bottom.getIntrinsicWidth();
		bottomSize.width = (int)(bottom.getIntrinsicWidth() * bottomBi);
		bottomSize.height = (int)(bottom.getIntrinsicHeight() * bottomBi);

		FrameLayout.LayoutParams   bottomParams = new FrameLayout.LayoutParams(bottomSize.width, bottomSize.height);
		bottomParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		bottomParams.setMargins(0,0,0,(int)(176f*width/1080f));
		action = new FrameLayout(ctx);
		// The frame is not clickable by itself; clicks on it are handled through registerView,
		// because it is a child of contentView.
		action.setClickable(false);
		action.setBackground(bottom);
		contentView.addView(action,bottomParams);

		String actionStr = "点击安装";
		log(" request success mNativeData.getTitle() : " + feedAd.getCTAText());
		if(feedAd.getCTAText() != null) {
			actionStr = feedAd.getCTAText();
			// The call-to-action text is cut to its first four characters, so "Install" becomes
			// "Inst".
			if(actionStr.length() > 4) {
				actionStr = actionStr.substring(0, 4);
			}
		}
		TextView adLabel = new TextView(ctx);
		adLabel.setSingleLine();
		adLabel.setEllipsize(TextUtils.TruncateAt.END);
		adLabel.setText(actionStr);
		adLabel.setTextSize(32);
		adLabel.setTextColor(Color.rgb(145, 11, 0));
		FrameLayout.LayoutParams   adLabelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		adLabelParams.gravity=Gravity.CENTER;  //局部居中
		adLabelParams.setMargins(0,0,0,(int)(10f*width/1080f));
		action.addView(adLabel,adLabelParams);


		//关闭按钮
		id = CtUrlHelper.getIdByName("drawable", "native_new2_close");
		Drawable mClose = ctx.getResources().getDrawable(id);
		LayoutSize mCloseSize = new LayoutSize();
		float mCloseWidth = 38f*width/1080f;
		float mCloseBi = mCloseWidth/ mClose.getIntrinsicWidth();
		mCloseSize.width = (int)(mClose.getIntrinsicWidth() * mCloseBi);
		mCloseSize.height = (int)(mClose.getIntrinsicHeight() * mCloseBi);

		FrameLayout.LayoutParams  mCloseParam = new FrameLayout.LayoutParams(mCloseSize.width,mCloseSize.height);
		// With a value of 0, the close button sits 58 design pixels from the left and 405 from the
		// top; any other value chooses left or right with equal chance, since nextInt(2) gives 0
		// or 1.
		int closeLocation = MessageUtils.parseInt(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_two"),0);
		if(closeLocation != 0) {
			Random r = new Random();
			int d = r.nextInt(2);
			log(" initView  d : " + d);
			if(d == 0) {
				mCloseParam.setMargins((int)(58f*width/1080f), (int)(405f*width/1080f), 0, 0);
			}else {
				mCloseParam.gravity = Gravity.RIGHT;
				mCloseParam.setMargins(0, (int)(405f*width/1080f), (int)(58f*width/1080f), 0);
			}


		}else {
			mCloseParam.setMargins((int)(58f*width/1080f), (int)(405f*width/1080f), 0, 0);		}
		closeImg = new ImageView(ctx);
		closeImg.setImageDrawable(mClose);
		closeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAd();
			}
		});
		contentView.addView(closeImg,mCloseParam);
		// Stays hidden until the delayed Runnable in startShowAd runs.
		closeImg.setVisibility(View.GONE);

		List<View> clickView = new ArrayList<View>();
		List<View> creativeView = new ArrayList<View>();
		creativeView.add(contentView);

		// Every direct child of contentView but the close button, which closes, is passed to the SDK
		// as a click view.
		int childCount = contentView.getChildCount();
		for(int l=0;l<childCount;l++) {
			View v = contentView.getChildAt(l);
			log("subView:" + v);
			if (v != closeImg) {
				clickView.add(v);
			}
		}

		FrameLayout.LayoutParams clickParams = new FrameLayout.LayoutParams(0,0);
		// The SDK tracks clicks on the listed views and impressions on contentView; a click is
		// reported and then closes the ad, a show is reported, and interaction errors are ignored.
		feedAd.registerView(ctx, contentView, contentView, clickView, creativeView,
				clickParams, new MMFeedAd.FeedAdInteractionListener() {
					@Override
					public void onAdClicked(MMFeedAd ad) {
						log("onAdClicked");
						notifyClickAd();
						//点击后关闭弹窗
						closeAd();
					}
					@Override
					public void onAdShown(MMFeedAd ad) {
						log("onAdShown");
						// 通知该平台展示成功
						notifyShowAd();
					}

					@Override
					public void onAdError(MMFeedAd ad, MMAdError error) { }
				}, null);
	}

	/**
	 * The clear comes before the close notice; isloaded is cleared again here because
	 * onFinishClearCache skips everything once the activity is finishing.
	 */
	private void closeAd() {
		//关闭弹窗
		log("关闭弹窗");
		onFinishClearCache();
		notifyCloseAd();
		isloaded=false;
	}

	// log打印
	private void log(String log){
		// The prefix is rebuilt from adPlatConfig.platId, so log must not run before adPlatConfig
		// is set.
		TAG = adPlatConfig.platId+"------Mimo Native Inters New2 ";
		AdLogger.LogDByDebug(TAG + log);
	}

	/**
	 * Creating and loading run on the UI thread, and any exception there is reported as a failed
	 * request with its message, which can be null.
	 */
	private void initAd(String pid) {
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mmAdFeed = new MMAdFeed(ctx, pid);
					mmAdFeed.onCreate();
					MMAdConfig adConfig = new MMAdConfig();
					// One ad is requested, with fixed image and view sizes that do not depend on
					// the screen.
					adConfig.imageWidth =240;
					adConfig.imageHeight = 240;
					adConfig.viewWidth = 1080;
					adConfig.viewHeight = 1920;
					adConfig.adCount = 1;	// 一次拉取的广告条数
					// The activity is checked again because this can run after the SDK's
					// asynchronous initialisation.
					if (ctx != null && !((Activity) ctx).isFinishing()) {
						adConfig.setFeedActivity((Activity) ctx);
						mmAdFeed.load(adConfig, feedAdListener);
					}else{
						log("视图已销毁");
					}
				}catch (Exception e){
					String error_message = e.getMessage();
					log("请求广告失败 error :" + error_message);
					// 通知父类请求广告失败
					notifyRequestAdFail(error_message);
				}

			}
		});
	}

	/**
	 * Each initAd call replaces this with a new instance.
	 */
	private MMAdFeed mmAdFeed;

}
