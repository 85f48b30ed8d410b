package landator.bedroom.decoration;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What the device lets this app do.
 */
public class DeviceCapabilities {

    /**
     * True where WallpaperManager says this app cannot set a wallpaper: the device has none, or
     * a policy forbids it. Android before 7.0 can tell neither, and lets every app set one.
     */
    public static boolean isWallpaperRestricted() {
        WallpaperManager manager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        return Build.VERSION.SDK_INT >= 24
                && !(manager.isWallpaperSupported() && manager.isSetWallpaperAllowed());
    }
}
