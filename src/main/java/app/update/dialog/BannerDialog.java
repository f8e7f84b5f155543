/*
 * Update dialog variant that puts a header banner image on top of the normal update dialog. The
 * layout is picked from the alert style, bindViews finds the header ImageView, and fillContent
 * then loads the banner URL from the update info with Volley. A bundled picture is shown when
 * loading fails.
 */
package app.update.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.weltaria.common.BaseActivityHelper;
import com.tallara.appupdate.data.UpdateApp;
import com.tallara.appupdate.data.UpdateAppBean;
import com.tallara.update.R;


public class BannerDialog extends UpdateNormalDialog {
    public BannerDialog(Activity activity, UpdateApp updateInfo) {
        super(activity, updateInfo);
    }

    @Override
    protected void restoreState(Bundle state) {
        super.restoreState(state);
    }

    @Override
    protected int getLayoutRes(UpdateApp updateAppBean) {
        // Reset on every call so that the flag always matches the layout just returned. Only alert
        // style 1 clears it.
        useDefaultLayout = true;
        // The cast fails for any UpdateApp that is not an UpdateAppBean. A null passes the cast
        // and gets the default layout.
        UpdateAppBean appBean = (UpdateAppBean) updateAppBean;
        if (appBean == null || appBean.getInfo() == null) {
            return R.layout.do_config_with_banner_style_default;
        }
        if (1 == appBean.getInfo().getAlert_style()) {
            useDefaultLayout = false;
            return R.layout.do_config_with_banner_style_one;
        }
        return R.layout.do_config_with_banner_style_default;
    }

    private ImageView headImage;

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        headImage = view.findViewById(R.id.iv_update_dialog_head);
    }


    /**
     * Runs asynchronously, and the listener sets the bitmap later on success. The activity behind
     * activityRef must still be alive when this is called, because it is read for resources, the
     * screen width and the request queue.
     */
    public void loadBanner(String url, final ImageView imageView) {
        // The decoded bitmap is bounded by the screen width and by this dimension, already in px.
        // Volley scales it to fit within these bounds.
        float maxHeight = activityRef.get().getResources().getDimension(R.dimen.dp_255);

        ImageRequest request = new ImageRequest(
                url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                    }
                },
                BaseActivityHelper.getScreenWidth(activityRef.get()),
                (int) maxHeight,
                ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any load error leaves the bundled placeholder picture in the header.
                        imageView.setImageResource(R.drawable.do_config_app_update_picture);
                    }
                }
        );
        VolleySingleton.getInstance(activityRef.get()).addToRequestQueue(request);
    }

    @Override
    protected void fillContent() {
        super.fillContent();
        // Relies on bindViews having already set headImage. Nothing is loaded when the info or the
        // URL is empty, so the layout's own header image stays.
        if (updateAppBean == null || updateAppBean.getInfo() == null) return;
        String backgroundImageUrl = updateAppBean.getInfo().getApp_update_bg_url();
        if (!TextUtils.isEmpty(backgroundImageUrl)) {
            loadBanner(backgroundImageUrl, headImage);
        }
    }
}
