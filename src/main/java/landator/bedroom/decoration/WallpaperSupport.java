package landator.bedroom.decoration;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Which apps on the device can take a photo to set as wallpaper.
 */
public class WallpaperSupport {

    /**
     * True when an app answers the "set as" action (ACTION_ATTACH_DATA) for images.
     */
    public static boolean supportsSetAs() {
        return answers(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /**
     * True when an app answers ACTION_SET_WALLPAPER, the wallpaper picker.
     */
    public static boolean canOpenWallpaperPicker() {
        return answers(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void openWallpaperPicker(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean answers(Intent intent) {
        PackageManager packageManager = AndromoApplication.getInstance().getPackageManager();
        return !packageManager.queryIntentActivities(intent, 0).isEmpty();
    }
}
