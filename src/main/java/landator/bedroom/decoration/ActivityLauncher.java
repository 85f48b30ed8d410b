package landator.bedroom.decoration;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the screen that an intent names.
 */
public class ActivityLauncher {

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
