package landator.bedroom.decoration;

/**
 * Only the type of a field in the photo viewers that stays null; nothing calls it.
 */
public class ViewHelper {
}
