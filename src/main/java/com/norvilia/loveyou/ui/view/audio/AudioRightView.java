/*
 * Right-hand-side chat bubble for a voice message, following the same binding and click flow as
 * AudioLeftView with its own layout and icon frames. setPhoto sizes the bubble, tags it with the
 * clip's local path and installs a click listener. A click stops, reports a download in progress,
 * or starts playback with an animated icon. This class does not rebuild the animator after detach,
 * so every use of iconAnimator is null-guarded and animation stops working once the view has been
 * detached.
 */
package com.norvilia.loveyou.ui.view.audio;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalriria.dblib.android.Photo;
import com.dalriria.config.AppResources;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.app.audio.AudioDownloadManager;
import com.norvilia.loveyou.module.app.audio.AudioItem;
import com.norvilia.loveyou.module.media.audio.AudioPlayer;
import com.norvilia.loveyou.ui.anim.FrameAnimator;
import com.norvilia.loveyou.utils.ScreenUtils;
import com.norvilia.loveyou.utils.ToastUtils;

public class AudioRightView extends RelativeLayout {

    private View.OnClickListener clickListener;
    private View bubbleView;
    private FrameAnimator iconAnimator;

    public AudioRightView(Context context) {
        this(context, null);
    }

    public AudioRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The parent is non-null here, so the inflated layout is attached to this view.
        LayoutInflater.from(context).inflate(R.layout.item_audio_right_view, this);
        bubbleView = findViewById(R.id.audio_layout);
        iconAnimator = FrameAnimator.create((ImageView) findViewById(R.id.audio_icon)
                , new int[]{R.drawable.ic_zone_right_audio3, R.drawable.ic_zone_right_audio1, R.drawable.ic_zone_right_audio2});
        iconAnimator.setLoop(true);
        iconAnimator.setDuration(200);
        iconAnimator.setDefaultResource(R.drawable.ic_zone_right_audio3);
        iconAnimator.setLoop(true);
    }

    @Override
    public void onDetachedFromWindow() {
        if(iconAnimator != null){
            // Clearing the tag makes a pending onFileReady fail its path check; iconAnimator then
            // stays null for the rest of this view's life.
            bubbleView.setTag("");
            iconAnimator.stop();
            iconAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    public void setBgDrawable(@DrawableRes int drawableRes) {
        bubbleView.setBackgroundResource(drawableRes);
    }

    public void setListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setPhoto(Photo photo) {
        AudioItem key = AudioItem.from(photo);
        TextView audioTime = (TextView) findViewById(R.id.audio_time);
        audioTime.setText(String.format(AppResources.getString(R.string.zone_audio_time), photo.getSize() >= 1000 ? photo.getSize() / 1000 : photo.getSize()));
        int mP = ScreenUtils.dp2px(80);
        // Unlike AudioLeftView, the maximum is fixed to screen width minus 80dp and is recomputed
        // on each bind.
        int maxWidth = ScreenUtils.screenWidth - ScreenUtils.dp2px(80);
        // sizes of 1000 and up are milliseconds; the bubble grows with the length in seconds
        int phP = photo.getSize() >= 1000 ? photo.getSize() / 1000 : photo.getSize();
        // For example, a size of 20000 gives 20 s; with 600 px between the 80dp base and maxWidth,
        // the bubble gets 20 * 600 / 60 = 200 px extra.
        int addSpace = (phP * (maxWidth - mP)) / 60;
        bubbleView.getLayoutParams().width = mP + addSpace;
        bubbleView.requestLayout();
        // The animation restarts only when the view is re-bound to the same clip while it is still
        // playing; the comparison runs before the tag is replaced below.
        if (iconAnimator != null && bubbleView.getTag() != null && bubbleView.getTag().equals(key.getLocalPath())
                && AudioDownloadManager.getInstance().isPlaying(key)) {
            iconAnimator.start(false, true, null);
        } else {
            if (iconAnimator != null && iconAnimator.isRunning())
                iconAnimator.stop();
        }
        bubbleView.setTag(key.getLocalPath());
        // super.setOnClickListener sends the click to PhotoClickListener, which then calls the
        // separately stored external listener.
        super.setOnClickListener(new PhotoClickListener(photo));
    }

    private class PhotoClickListener implements OnClickListener {
        private Photo photo;

        public PhotoClickListener(Photo photo) {
            this.photo = photo;
        }

        @Override
        public void onClick(View view) {
            AudioItem key = AudioItem.from(photo);
            // Checks happen in a fixed order: playing, then downloading, then start.
            if (AudioDownloadManager.getInstance().isPlaying(key)) {
                AudioDownloadManager.getInstance().stop(key);
                if (iconAnimator != null)
                    iconAnimator.stop();
            } else if (AudioDownloadManager.getInstance().isDownloading(key)) {
                // Shows a toast saying that the voice message is still downloading.
                ToastUtils.show("语音正在下载");
                if (iconAnimator != null)
                    iconAnimator.stop();
            } else {
                if (iconAnimator != null)
                    iconAnimator.start(true, true, null);
                AudioDownloadManager.getInstance().play(key, new AudioPlayer.Callback() {
                    @Override
                    public void onComplete() {
                        if (iconAnimator != null)
                            iconAnimator.stop();
                    }

                    @Override
                    public void onError(int status, String msg) {
                        ToastUtils.show(msg);
                        onComplete();
                    }

                    @Override
                    public void onFileReady(String file) {
                        // Plays only if the player is idle and the tag still names this file, so a
                        // view rebound or detached meanwhile does not play the old clip.
                        if (!AudioPlayer.isPlaying() && file.equals(bubbleView.getTag())) {
                            AudioPlayer.play(file, this);
                        } else {
                            onComplete();
                        }
                    }
                });
            }
            // The external listener is called after every branch.
            if(clickListener!=null){
                clickListener.onClick(view);
            }
        }
    }
}
