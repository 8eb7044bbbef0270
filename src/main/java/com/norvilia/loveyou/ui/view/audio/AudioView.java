/*
 * Voice-message view that hands playback display to an AudioPlayView instead of a frame-animated
 * icon. setPhoto tags the play view with the clip's local path, sets its maximum from the Photo
 * size and installs a click listener. A click stops the clip and resets the play view, reports an
 * ongoing download, or asks AudioDownloadManager to fetch the clip. When the file is ready, it is
 * passed to the play view and started, but only if no clip is playing and the tag still matches.
 */
package com.norvilia.loveyou.ui.view.audio;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.app.audio.AudioDownloadManager;
import com.norvilia.loveyou.module.app.audio.AudioItem;
import com.norvilia.loveyou.module.media.audio.AudioPlayer;
import com.norvilia.loveyou.ui.view.AudioPlayView;
import com.norvilia.loveyou.utils.ToastUtils;

public class AudioView extends RelativeLayout {

    private View.OnClickListener clickListener;
    private AudioPlayView playView;

    public AudioView(Context context) {
        this(context, null);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_audio_view, this);
        playView = (AudioPlayView) findViewById(R.id.audio_play);
    }

    /**
     * Stops whatever the shared AudioPlayer is playing, not only this view's clip.
     */
    public void stopAudio() {
        if (AudioPlayer.isPlaying()) {
            AudioPlayer.stop();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setBgDrawable(@DrawableRes int drawableRes) {
    }

    public void setListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setMaxLen(int maxLen) {

    }

    public void setPhoto(Photo photo) {
        AudioItem key = AudioItem.from(photo);
        // The tag lets onFileReady check that this view still shows the fetched file.
        playView.setTag(key.getLocalPath());
        // The raw Photo size is passed unconverted, unlike the bubble views, which turn sizes of
        // 1000 and up into seconds.
        playView.setMax(photo.getSize());
        super.setOnClickListener(new PhotoClickListener(photo));
    }

    public void setRead(int read) {
        // A read value of 0 shows the unread marker; any other value hides it.
        findViewById(R.id.audio_read).setVisibility(read == 0 ? View.VISIBLE : View.GONE);
    }

    private class PhotoClickListener implements OnClickListener {
        private Photo photo;

        public PhotoClickListener(Photo photo) {
            this.photo = photo;
        }

        @Override
        public void onClick(View view) {
            AudioItem key = AudioItem.from(photo);
            if (AudioDownloadManager.getInstance().isPlaying(key)) {
                AudioDownloadManager.getInstance().stop(key);
                // After stopping, the play view is reset to match the stopped state.
                playView.reset();
            } else if (AudioDownloadManager.getInstance().isDownloading(key)) {
                // Shows a toast saying that the voice message is still downloading.
                ToastUtils.show("语音正在下载");
            } else {
                AudioDownloadManager.getInstance().play(key, new AudioPlayer.Callback() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(int answerCode, String msg) {
                        ToastUtils.show(msg);
                    }

                    @Override
                    public void onFileReady(String file) {
                        // The play view is given the file and togglePlay starts it; this path does
                        // not call AudioPlayer.play directly.
                        if (!AudioPlayer.isPlaying() && file.equals(playView.getTag())) {
                            playView.setRecordFile(file);
                            playView.togglePlay();
                        } else {
                            onComplete();
                        }
                    }

                });
            }
            // The external listener is called after any branch.
            if(clickListener!=null){
                clickListener.onClick(view);
            }
        }
    }
}
