// Stand-in for the support library's mediarouter-v7 MediaRouteButton (not served): a button that,
// when tapped, lists the routes matching its selector to pick one, or, while such a route is
// selected, offers to stop and go back to the default route.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class MediaRouteButton extends View {
    private final MediaRouter router;
    private MediaRouteSelector selector;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        router = MediaRouter.getInstance(context);
        setClickable(true);
        paint.setStyle(Paint.Style.STROKE);
        // The blue grey of the map toolbar's other buttons, which shows on its white bar.
        paint.setColor(0xff455a64);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    /**
     * A null selector is accepted here and only makes showDialog return false, unlike the library,
     * which throws IllegalArgumentException.
     */
    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
    }

    public MediaRouteSelector getRouteSelector() {
        return selector;
    }

    /** Shows the route chooser, or the stop dialog while a matching route is selected. */
    public boolean showDialog() {
        if (selector == null) {
            return false;
        }
        MediaRouter.RouteInfo selected = router.getSelectedRoute();
        if (!selected.isDefault() && selected.matchesSelector(selector)) {
            new AlertDialog.Builder(getContext())
                    .setTitle(selected.getName())
                    .setPositiveButton("Stop casting", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            router.selectRoute(router.getDefaultRoute());
                        }
                    })
                    .show();
            return true;
        }
        final ArrayList<MediaRouter.RouteInfo> choices = new ArrayList<MediaRouter.RouteInfo>();
        for (MediaRouter.RouteInfo route : router.getRoutes()) {
            if (!route.isDefault() && route.matchesSelector(selector)) {
                choices.add(route);
            }
        }
        String[] names = new String[choices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = choices.get(i).getName();
        }
        // The chooser opens even when no route matches, showing an empty list. Both dialogs here
        // are plain AlertDialogs with fixed English titles, whereas the library uses its own
        // dialog fragments.
        new AlertDialog.Builder(getContext())
                .setTitle("Cast to")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choices.get(which).select();
                    }
                })
                .show();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A screen outline with two arcs in its lower left corner.
        float w = getWidth();
        float h = getHeight();
        paint.setStrokeWidth(Math.max(1f, w / 16f));
        rect.set(w * 0.2f, h * 0.28f, w * 0.8f, h * 0.72f);
        canvas.drawRect(rect, paint);
        float cx = w * 0.2f;
        float cy = h * 0.72f;
        for (int i = 1; i <= 2; i++) {
            float r = w * 0.1f * i;
            rect.set(cx - r, cy - r, cx + r, cy + r);
            canvas.drawArc(rect, 270f, 90f, false, paint);
        }
    }
}
