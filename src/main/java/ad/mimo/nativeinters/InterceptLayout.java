/*
 * RelativeLayout that, while its intercept flag is set, takes every touch event away from its
 * children; with the flag off it behaves like a plain RelativeLayout.
 */
package ad.mimo.nativeinters;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptLayout extends RelativeLayout {

    private boolean intercept;

    public InterceptLayout(Context context) {
        super(context);
    }

    public boolean isIntercept() {
        return intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true makes this layout take the gesture itself, so its children stop receiving
        // it.
        if (intercept) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }
}
