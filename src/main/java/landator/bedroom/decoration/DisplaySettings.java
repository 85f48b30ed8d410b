package landator.bedroom.decoration;

import android.content.Context;

/**
 * The screen's display settings.
 */
public class DisplaySettings {

    /**
     * Returns the screen's current orientation, Configuration.ORIENTATION_PORTRAIT or
     * ORIENTATION_LANDSCAPE.
     */
    public static int getDisplayMode(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
