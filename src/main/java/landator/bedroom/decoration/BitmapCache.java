package landator.bedroom.decoration;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The one cache of decoded photos, keyed by asset path, that the grids and viewers share.
 */
public class BitmapCache {

    private static BitmapCache instance;

    private final LruCache<String, BitmapDrawable> drawables;

    private BitmapCache(int maxBytes) {
        drawables = new LruCache<String, BitmapDrawable>(maxBytes) {
            @Override
            protected int sizeOf(String assetPath, BitmapDrawable drawable) {
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            // An eighth of the memory this app may use.
            instance = new BitmapCache((int) (Runtime.getRuntime().maxMemory() / 8));
        }
        return instance;
    }

    /**
     * Returns the cached drawable for the asset, or starts the task that loads it and returns
     * null.
     */
    public BitmapDrawable getDrawable(String assetPath, ImageLoadTask task) {
        BitmapDrawable drawable = drawables.get(assetPath);
        if (drawable == null) {
            task.execute();
        }
        return drawable;
    }

    void put(String assetPath, BitmapDrawable drawable) {
        drawables.put(assetPath, drawable);
    }
}
