/*
 * Glide module that asks Glide to prefer ARGB_8888 bitmaps, with 4 bytes per pixel and an alpha
 * channel, when it decodes images; it registers no extra components.
 */
package landator.bedroom.decoration;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    public GlideConfiguration() {
    }

    @Override
    public final void applyOptions(Context context, GlideBuilder options) {
        options.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
