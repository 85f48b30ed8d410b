package landator.bedroom.decoration;

import android.app.Application;

/**
 * The application. Code with no context of its own, such as DeviceCapabilities and
 * FileAssetProvider's messages, reaches the running application through getInstance().
 */
public class AndromoApplication extends Application {

    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
