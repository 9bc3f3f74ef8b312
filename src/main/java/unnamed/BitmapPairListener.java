/*
 * Receives two bitmaps together, an icon and an alternative icon.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapPairListener {
    void onBitmaps(Bitmap icon, Bitmap altIcon);
}
