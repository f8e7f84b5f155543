/*
 * The horizontal progress bar of the update dialog, with a range of 0 to 100.
 */
package com.tallara.appupdate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The download progress in the update dialog, 0 to 100. A ProgressBar may be set from the
 * download thread: it redraws on the UI thread.
 */
public class UpdateProgressBar extends ProgressBar {
    public UpdateProgressBar(Context context, AttributeSet attrs) {
        // Passing the horizontal style attribute makes it a bar and not the default spinner.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        // The progress value reads as a percent: 42 fills 42 hundredths of the bar.
        setMax(100);
    }
}
