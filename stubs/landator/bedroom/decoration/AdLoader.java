// Stand-in for the ad service: there is no ad network here, so the screens' ad area stays empty
// and hidden.
package landator.bedroom.decoration;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public class AdLoader {

    public static void loadAd(Activity activity, LinearLayout adLayout) {
        adLayout.setVisibility(View.GONE);
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, AdConfig.Placement placement) {
        loadAd(activity, adLayout);
    }
}
