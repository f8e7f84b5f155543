/*
 * Dialog that shows a no-network image, a title, a description and two buttons, scaled to the host
 * screen. It overrides ScaledDialog hooks. getLayoutId picks a portrait or landscape layout.
 * onContentViewCreated binds the views and routes the button clicks to handleItemClick.
 * updateLayout scales the bound views by the given ratio, so it needs the views bound first;
 * otherwise settingButton is null and it throws.
 */
package app.nonet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlatra.common.baseview.dialog.ScaledDialog;
import com.lorlatra.common.baseview.dialog.LayoutDialog;
import com.lorlatra.common.baseview.dialog.util.DialogScaleUtil;
import com.lorlatra.common.baseview.dialog.util.DialogUiUtil;
import com.lorlatra.common.nonet.R;

public class NoNetPage extends ScaledDialog {
    private ImageView noNetImage;
    private TextView titleText;
    private TextView descriptionText;
    private Button settingButton;
    private Button refreshButton;

    public NoNetPage(Context context, LayoutDialog.ItemCallback callback) {
        super(context, callback);
    }

    @Override
    public float getScaleRatio() {
        // The ratio is the host size over a base of 393 in portrait or 377 in landscape. For
        // example, a portrait size of 786 gives 2.0.
        return isPortrait() ? DialogUiUtil.getPortraitSize(getHostContext()) / 393f
                : DialogUiUtil.getLandscapeSize(getHostContext()) / 377f;
    }

    @Override
    public void updateLayout(float scaleRatio, View contentView) {
        // The buttons' and the image's parent containers are scaled too, so they grow along with
        // their children.
        ViewGroup buttonContainer = (ViewGroup) settingButton.getParent();
        ViewGroup imageContainer = (ViewGroup) noNetImage.getParent();
        DialogScaleUtil.scaleViews(scaleRatio, noNetImage, titleText, 
                descriptionText, settingButton, refreshButton, 
                buttonContainer, imageContainer);
    }

    @Override
    protected int getLayoutId() {
        return isPortrait() ? R.layout.dbtcustom_nonet_page_l : R.layout.dbtcustom_nonet_page_l_l;
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        super.onContentViewCreated(contentView);
        
        noNetImage = contentView.findViewById(R.id.custom_no_net);
        titleText = contentView.findViewById(R.id.text1);
        descriptionText = contentView.findViewById(R.id.text2);
        settingButton = contentView.findViewById(R.id.go_setting);
        refreshButton = contentView.findViewById(R.id.go_refresh);
        
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback tells the buttons apart by code: 1 for settings and 2 for refresh.
                handleItemClick(v, 1);
            }
        });
        
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleItemClick(v, 2);
            }
        });
        
        // Runs after both buttons are found, because it takes both of them.
        DialogUiUtil.setupButtons(getHostContext(), settingButton, refreshButton);
    }
}
