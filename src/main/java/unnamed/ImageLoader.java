/*
 * Loads vehicle icons and airline logos from PNG files under common_binaries in the app assets.
 * Decoded bitmaps go into one LruCache shared by both kinds. The loader is a lazily created
 * singleton built from the first Context passed in. Vehicle icons come from a 320 or a 640 source
 * folder, chosen by requested size, are rescaled to that size and are cached under name plus size.
 * Logos are cached under their bare key without scaling. The static hit and miss counters record
 * only vehicle lookups.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helper object for loading images - vehicle icons and airline logos
 */
public final class ImageLoader {

    /**
     * Holds the first instance created; the Context passed to later getInstance calls is not used.
     */
    private static ImageLoader instance = null;

    // loading images from assets
    private LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(1500);
    private final AssetManager assets;
    private final BitmapFactory.Options decodeOptions;

    private ImageLoader(Context context) {
        assets = context.getResources().getAssets();

        // create decode options for getting desired quality
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // Important! disable post scale factors
        decodeOptions.inScaled = false;
    }

    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }

        return instance;
    }

    private static int hitCount = 0;
    private static int missCount = 0;

    public static int getHitCount() {
        return hitCount;
    }

    public static int getMissCount() {
        return missCount;
    }

    public static void resetStats() {
        hitCount = 0;
        missCount = 0;
    }

    /**
     * Example: picSize 90 with gl 1 becomes 60, which selects the 320 folder. The scale is then 60
     * / 320 = 0.1875, so a 320x320 asset becomes 60x60, cached under the vehicle name followed by
     * "60". A picSize of 400 selects the 640 folder instead.
     */
    public Bitmap loadVehicleBitmap(String vehicle, int picSize, int gl) {

        // scale down icons to two thirds
        if (gl == 1) {
            picSize = (int) (picSize * 0.6667f);
        }

        float bitmapSize = 320;
        String vehicleDir = "Vehicles/320/";
        if (picSize > 320) {
            bitmapSize = 640.0f;
            vehicleDir = "Vehicles/640/";
        }

        // encoding scaled key
        String key = vehicle + String.valueOf(picSize);

        Bitmap image;

        image = bitmapCache.get(key);

        // caching images
        if (image == null) {
            InputStream fileStream;
            // A miss is counted even when the asset is absent. Nothing is cached in that case, so
            // each later call for it misses again and returns null.
            missCount++;
            fileStream = null;

            // trying to load icon from binary dir
            try {
                fileStream = assets.open("common_binaries/" + vehicleDir + vehicle + ".png");
            } catch (IOException ioex) {
            }
            if (fileStream != null) {
                image = BitmapFactory.decodeStream(fileStream, null, decodeOptions);

                // Adjusting scale
                // target size
                float scaleT = picSize / bitmapSize;
                float scaleW = scaleT * image.getWidth();
                float scaleH = scaleT * image.getHeight();
                Bitmap tempBmp = Bitmap.createScaledBitmap(image, (int) scaleW, (int) scaleH, true);
                image = tempBmp;

                // cache key is vehicle + size
                bitmapCache.put(key, image);
            }
        } else {
            hitCount++;
        }

        return image;
    }

    /**
     * Only opens and closes the asset to test that it exists; nothing is decoded or cached.
     */
    public boolean hasAirlineLogo(String key) {
        InputStream fileStream = null;

        try {
            fileStream = assets.open("common_binaries/airline_logos/" + key + ".png");
        } catch (IOException ioex) {
        }

        if (fileStream != null) {
            try {
                fileStream.close();
            } catch (IOException ioex) {
            }
            return true;
        }
        return false;
    }

    public Bitmap loadAirlineLogo(String key) {
        Bitmap image = bitmapCache.get(key);

        if (image == null) {
            InputStream fileStream = null;

            try {
                fileStream = assets.open("common_binaries/airline_logos/" + key + ".png");
            } catch (IOException ioex) {
            }

            image = BitmapFactory.decodeStream(fileStream, null, decodeOptions);
            // Logo keys share the cache with vehicle keys. A null or empty key is returned but
            // never cached.
            if (image != null && key != null && key.length() > 0) {
                bitmapCache.put(key, image);
            }
        }

        return image;
    }

}
