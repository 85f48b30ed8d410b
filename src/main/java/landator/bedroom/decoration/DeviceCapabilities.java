package landator.bedroom.decoration;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What the device lets this app do.
 */
public class DeviceCapabilities {

    /**
     * True where WallpaperManager says this app cannot set a wallpaper: the device has none
     * (asked from Android 6.0 on), or a policy forbids it (from 7.0 on).
     */
    public static boolean isWallpaperRestricted() {
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        WallpaperManager manager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        return !manager.isWallpaperSupported()
                || (Build.VERSION.SDK_INT >= 24 && !manager.isSetWallpaperAllowed());
    }
}
