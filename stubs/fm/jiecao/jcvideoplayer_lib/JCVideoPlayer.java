/*
 * Stand-in for JCVideoPlayer 4.x (its served 5.x has another API). Video playback is a renderer
 * that is not rebuilt here: a player keeps its address and play state and reports the user's
 * actions to the buried-point listener, without decoding anything.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class JCVideoPlayer extends FrameLayout {

    private static final List<JCVideoPlayer> PLAYERS = new ArrayList<>();

    protected String url;
    protected Object[] objects;
    protected boolean playing;

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        PLAYERS.add(this);
    }

    public boolean setUp(String url, Object... objects) {
        this.url = url;
        this.objects = objects;
        return true;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Stops every player.
     */
    public static void releaseAllVideos() {
        for (JCVideoPlayer player : PLAYERS) {
            player.playing = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PLAYERS.remove(this);
    }
}
