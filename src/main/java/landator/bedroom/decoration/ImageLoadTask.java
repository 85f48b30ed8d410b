package landator.bedroom.decoration;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Loads a photo from the assets through Glide, which decodes it off the main thread in the
 * format GlideConfiguration sets, and puts it into BitmapCache. The photo is shown only while
 * the ImageView's tag is still its path, since a recycled view may wait for another photo by then.
 */
public class ImageLoadTask extends SimpleTarget<Bitmap> {

    private final ImageView imageView;
    private final String assetPath;

    public ImageLoadTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    public void execute() {
        Glide.with(imageView.getContext()).load("file:///android_asset/" + assetPath).asBitmap()
                .into(this);
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
        BitmapDrawable drawable = new BitmapDrawable(imageView.getResources(), bitmap);
        BitmapCache.getInstance(imageView.getContext()).put(assetPath, drawable);
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
