// Stand-in for the ad network's settings: there is no ad network here. Only the placement that
// the photo viewers name is kept.
package landator.bedroom.decoration;

public class AdConfig {

    public enum Placement {
        CONTENT
    }
}
