/*
 * Stand-in for JCVideoPlayer 4.x's standard player (see JCVideoPlayer): a click on the thumb or
 * the start icon starts or stops play and is reported to the buried-point listener.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class JCVideoPlayerStandard extends JCVideoPlayer implements View.OnClickListener {

    private static JCBuriedPointStandard buriedPoint;

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setJcBuriedPointStandard(JCBuriedPointStandard listener) {
        buriedPoint = listener;
    }

    @Override
    public void onClick(View v) {
        if (url == null || url.length() == 0) {
            if (buriedPoint != null) buriedPoint.onClickStartError(url, objects);
            return;
        }
        if (playing) {
            playing = false;
            if (buriedPoint != null) buriedPoint.onClickStop(url, objects);
        } else {
            playing = true;
            if (buriedPoint != null) buriedPoint.onClickStartIcon(url, objects);
        }
    }
}
