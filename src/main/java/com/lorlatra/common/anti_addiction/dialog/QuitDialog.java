package com.lorlatra.common.anti_addiction.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorlatra.common.anti_addiction.R;

/**
 * Adds a single quit button below the base dialog's title. Clicking it reports action 1 to the
 * listener.
 */
public class QuitDialog extends LayoutDialog {
    /**
     * This field has no initializer, so the value assigned during the superclass constructor
     * survives.
     */
    private Button quitButton;

    public QuitDialog(Context context, ActionDialog.DialogListener dialogListener) {
        super(context, dialogListener);
    }

    /**
     * adjustLayout runs onSizeChanged before this, so quitButton is already bound here. The cast
     * requires the button's parent to be a LinearLayout. The text size is set in pixels, matching
     * getTextSize, so density is not applied a second time.
     */
    @Override
    protected void scaleText(float scale) {
        super.scaleText(scale);
        LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) quitButton.getLayoutParams();
        buttonParams.width = (int) (buttonParams.width * scale);
        buttonParams.height = (int) (buttonParams.height * scale);
        buttonParams.topMargin = (int) (buttonParams.topMargin * scale);
        quitButton.setLayoutParams(buttonParams);
        quitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, quitButton.getTextSize() * scale);
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // This inflation cannot move to init: init runs after the base constructor, which is too
        // late for scaleText.
        getActivity().getLayoutInflater().inflate(R.layout.dialog_anti_addiction, contentLayout);
        quitButton = (Button) contentLayout.findViewById(R.id.quit_btn);
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuitDialog.this.onButtonClick(view, 1);
            }
        });
        setPressAnimator(getActivity(), quitButton);
    }
}
