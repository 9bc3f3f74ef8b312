/*
 * Runs for 200 ms, moving a LinearLayout child's bottom margin between zero and minus its own
 * height. The direction is chosen from the margin at construction time.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

// Slides a view in or out by animating its bottom margin; hides it at the end if it was visible.
public final class BottomMarginAnimation extends Animation {
    private View view;
    private boolean wasVisible = false;
    private boolean finished = false;
    private LinearLayout.LayoutParams layoutParams;
    private int startMargin;
    private int endMargin;

    public BottomMarginAnimation(View view) {
        setDuration(200);
        this.view = view;
        // The cast requires LinearLayout params; any other parent type makes the constructor throw
        // ClassCastException.
        layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        wasVisible = view.getVisibility() == View.VISIBLE;
        startMargin = layoutParams.bottomMargin;
        // A margin of 0 counts as shown, so it slides to minus the height; any other margin slides
        // back to 0, e.g. height 120 and margin 0 give endMargin -120.
        endMargin = startMargin == 0 ? 0 - view.getHeight() : 0;
        // Made visible up front so a hidden view shows while sliding in; wasVisible was captured
        // before this.
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);
        if (interpolatedTime < 1.0f) {
            // Linear interpolation between the margins, e.g. 0 to -120 at time 0.5 gives -60.
            layoutParams.bottomMargin = startMargin + ((int) ((endMargin - startMargin) * interpolatedTime));
            view.requestLayout();
            return;
        }
        // The final frame can be applied more than once; the flag keeps setting the end margin and
        // hiding to a single pass.
        if (!finished) {
            layoutParams.bottomMargin = endMargin;
            view.requestLayout();
            if (wasVisible) {
                view.setVisibility(View.GONE);
            }
            finished = true;
        }
    }
}
