/*
 * Stand-in for android-gif-drawable's GifDrawable (native GIF decoder, Android-only; see
 * GifImageView). Nothing here animates, so its loops never complete.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;
import java.util.List;

public class GifDrawable extends BitmapDrawable {

    private final List<AnimationListener> listeners = new ArrayList<>();

    public GifDrawable(Resources res, Bitmap firstFrame) {
        super(res, firstFrame);
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }
}
