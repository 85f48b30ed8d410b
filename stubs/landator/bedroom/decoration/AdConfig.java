package landator.bedroom.decoration;

/**
 * Stand-in for the ad network's settings: there is no ad network here. Only the placement that
 * the photo viewers name is kept.
 */
public class AdConfig {

    public enum Placement {
        CONTENT
    }
}
