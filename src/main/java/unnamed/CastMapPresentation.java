/*
 * Shows a Google Maps view and a flight info card on a Cast remote display. onCreate binds the
 * layout's views and starts the MapView. Once the map is ready, it swaps the logo placeholder for
 * the map and hands the map to the callback given to the constructor. onStart and onStop forward
 * the presentation's lifecycle to the MapView. The public setters and fields let the owning code
 * update progress, the filter border, text colours, plane counts and the side-view thumbnail.
 * Apart from setProgressVisible, they assume onCreate has already run.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdaren.R;
import com.google.android.gms.cast.CastPresentation;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

public final class CastMapPresentation extends CastPresentation {
    public RelativeLayout mainView;
    public SmallCabHolder sideview;
    private OnMapReadyCallback mapReadyCallback;
    private MapView mapView;
    private View logoView;
    private View filterBorder;
    private ProgressBar progressBar;
    private ImageView logoImage;
    public TextView visiblePlanesText;
    private TextView planeDividerText;
    public TextView totalPlanesText;
    public CastMapPresentation(Context context, Display display, OnMapReadyCallback mapReadyCallback) {
        super(context, display);
        this.mapReadyCallback = mapReadyCallback;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cast_map);
        mapView = (MapView) findViewById(R.id.mapView);

        logoView = findViewById(R.id.logo);
        filterBorder = findViewById(R.id.filterBorder);
        progressBar = (ProgressBar) findViewById(R.id.progressBarFeed);
        logoImage = (ImageView) findViewById(R.id.imgLogo);
        visiblePlanesText = (TextView) findViewById(R.id.visiblePlanes);
        totalPlanesText = (TextView) findViewById(R.id.totalPlanes);
        planeDividerText = (TextView) findViewById(R.id.planeTextDivider);
        mainView = (RelativeLayout) findViewById(R.id.mainView);
        // The MapView must receive onCreate with the saved state before getMapAsync can deliver a
        // map.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public final void onMapReady(GoogleMap map) {
                // The map is revealed and the placeholder removed before the caller's callback
                // sees the map.
                mapView.setVisibility(View.VISIBLE);
                logoView.setVisibility(View.GONE);
                mapReadyCallback.onMapReady(map);
            }
        });

        // Metrics come from the presentation's own display, so side-view images are decoded for
        // the remote screen density rather than the phone's.
        Display display = getDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        sideview = new SmallCabHolder(getLayoutInflater(), getContext(), metrics.densityDpi);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and resume happen together because a presentation has no separate resume step;
        // onStop undoes them in reverse order before the base class stops.
        mapView.onStart();
        mapView.onResume();
    }

    @Override
    protected void onStop() {
        mapView.onPause();
        mapView.onStop();
        super.onStop();
    }

    public final void setProgressVisible(boolean visible){
        // This is the only setter that tolerates a call before onCreate has bound its view.
        if (progressBar != null) {
            if (visible){
                progressBar.setVisibility(View.VISIBLE);
            }else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    public final void setFilterVisible(boolean visible){
        if (visible){
            filterBorder.setVisibility(View.VISIBLE);
        }else {
            filterBorder.setVisibility(View.GONE);
        }
    }

    public final void setLogoTheme(int theme){
        logoImage.setVisibility(View.VISIBLE);
        // Themes 1 and 2 share one text colour and 3 and 4 another; any other value only shows the
        // logo and leaves the text colours unchanged.
        switch (theme) {
            case 1:
            case 2:
                applyTextColor(0xff333333);
                break;
            case 3:
            case 4:
                applyTextColor(0xffeeeeee);
                break;
            default:
                break;
        }
    }

    private void applyTextColor(int color) {
        visiblePlanesText.setTextColor(color);
        planeDividerText.setTextColor(color);
        totalPlanesText.setTextColor(color);
    }

    public final void setSideviewImage(String aircraft, String group){
        SmallCabHolder holder = sideview;
        Bitmap image = holder.loadSideview(aircraft, group);

        // A null image leaves the previous thumbnail and container visibility as they were.
        if (image != null){
            if (image != null) {
                float ratio = (float)image.getWidth()/(float)image.getHeight();
                // Images narrower than 2:1 lose 20 px at top and bottom, so 200x120 (ratio 1.67)
                // becomes 200x80. The crop is then tagged as 320 dpi, so it is drawn scaled to the
                // screen density.
                if (ratio < 2) {
                    image = Bitmap.createBitmap(image, 0, 20, image.getWidth(), image.getHeight() - 40);
                    image.setDensity(320);
                }
            }

            holder.thumbContainer.setVisibility(View.VISIBLE);
            holder.thumb.setImageBitmap(image);
        }
    }
}
