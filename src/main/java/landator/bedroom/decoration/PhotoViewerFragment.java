package landator.bedroom.decoration;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo viewer: the photo with its title and caption. A long press on the photo
 * opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    // Kept in the arguments, which are saved with the fragment, so a restored page keeps it.
    private static final String CAPTIONS_SHOWN = "captionsShown";

    private BitmapCache cache;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
            boolean captionsShown, BitmapCache cache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_SHOWN, captionsShown);
        fragment.setArguments(args);
        fragment.cache = cache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        Bundle args = getArguments();
        String assetPath = args.getString(ASSET_PATH);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        setCaptionVisible(args.getBoolean(CAPTIONS_SHOWN), false);

        ImageView photo = view.findViewById(R.id.photo);
        getActivity().registerForContextMenu(photo);
        if (cache == null) {
            // A page the system restored was made without newInstance.
            cache = BitmapCache.getInstance(getActivity());
        }
        photo.setTag(assetPath);
        BitmapDrawable drawable = cache.getDrawable(assetPath, new ImageLoadTask(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        return view;
    }

    /**
     * Shows or hides the title and caption, fading them when animate is true.
     */
    public void setCaptionVisible(boolean shown, boolean animate) {
        getArguments().putBoolean(CAPTIONS_SHOWN, shown);
        if (captionPanel == null) {
            return;
        }
        captionPanel.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        if (animate) {
            AlphaAnimation fade = shown ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(300);
            captionPanel.startAnimation(fade);
        }
    }
}
