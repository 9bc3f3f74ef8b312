/*
 * Receives a single Bitmap once it has been loaded.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapListener {
    void onBitmapLoaded(Bitmap bitmap);
}
