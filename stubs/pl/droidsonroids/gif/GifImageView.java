/*
 * Stand-in for android-gif-drawable's GifImageView. The served library (1.2.3) decodes GIFs in a
 * native library built for Android only, which cannot load on the JVM under Robolectric; this
 * plain ImageView shows the image as the platform decodes it (a GIF's first frame), unanimated.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
