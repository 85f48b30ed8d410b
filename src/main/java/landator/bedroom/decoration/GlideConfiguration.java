package landator.bedroom.decoration;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

public class GlideConfiguration implements a {
    public GlideConfiguration() {
    }

    /**
     * Prefers 32-bit ARGB_8888 decoding, trading memory for full color.
     */
    @Override
    public final void a(f_2 options) {
        options.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
