/*
 * Right-side counterpart of the voice-message bubble, using the right-hand layout and speaker
 * frames. setPhoto writes the clip length, scales the bubble width with it, and tags the bubble
 * with the clip's play path. That tag lets a rebind resume the animation and lets a finished load
 * check that the view still shows the same clip. A click either clears a cached clip, reports a
 * download in progress, or animates the icon and loads the clip for playback. On detach the
 * animator is dropped and the tag cleared; on attach the animator is rebuilt.
 */
package com.norvilia.loveyou.ui.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalriria.config.AppResources;
import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.app.audio.AudioLoader;
import com.norvilia.loveyou.module.app.audio.AudioSource;
import com.norvilia.loveyou.module.media.audio.AudioPlayer;
import com.norvilia.loveyou.ui.anim.FrameAnimator;
import com.norvilia.loveyou.utils.ScreenUtils;
import com.norvilia.loveyou.utils.ToastUtils;

/**
 * 右边的语音聊天布局
 */
public class AudioRightView extends RelativeLayout {

    /**
     * Three-frame speaker animation that runs while a clip loads or plays; null between detach and
     * the next attach.
     */
    private FrameAnimator iconAnimator;
    /**
     * Optional listener called after the built-in click handling, whichever branch ran.
     */
    private View.OnClickListener clickListener;
    private View audioLayout;

    public AudioRightView(Context context){
        this(context, null);
    }

    public AudioRightView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.item_audio_right_view, this, true);

        audioLayout = findViewById(R.id.audio_layout);
        iconAnimator = FrameAnimator.create((ImageView) findViewById(R.id.audio_icon), new int[] {R.drawable.ic_zone_right_audio3, R.drawable.ic_zone_right_audio1, R.drawable.ic_zone_right_audio2});
        iconAnimator.setLoop(true);
        iconAnimator.setDelay(200);
        iconAnimator.setPlaceholderRes(R.drawable.ic_zone_right_audio3);
        iconAnimator.setLoop(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(iconAnimator == null) {
            iconAnimator = FrameAnimator.create((ImageView) findViewById(R.id.audio_icon), new int[] {R.drawable.ic_zone_right_audio3, R.drawable.ic_zone_right_audio1, R.drawable.ic_zone_right_audio2});
            iconAnimator.setLoop(true);
            iconAnimator.setDelay(200);
            iconAnimator.setPlaceholderRes(R.drawable.ic_zone_right_audio3);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if(iconAnimator != null) {
            // With the tag emptied, a load that finishes later fails the path check in onPrepared
            // and does not play, and the next setPhoto does not restart the animation.
            audioLayout.setTag("");
            iconAnimator.stop();
            iconAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    public void setBgDrawable(@DrawableRes int resId){
        audioLayout.setBackgroundResource(resId);
    }

    public void setListener(View.OnClickListener listener){
        this.clickListener = listener;
    }

    public void setPhoto(Photo photo){
        AudioSource source = AudioSource.fromPhoto(photo);
        ((TextView)findViewById(R.id.audio_time)).setText(String.format(AppResources.getString(R.string.zone_audio_time), photo.getSize() >= 1000 ? photo.getSize()/1000 : photo.getSize()));

        int minPadding = ScreenUtils.dpToPx(80);
        int maxPadding = ScreenUtils.screenWidth - ScreenUtils.dpToPx(80);
        // Values of 1000 and up are divided by 1000, and smaller values are used directly, so
        // 45000 and 45 both give 45.
        int minSecond = photo.getSize() >= 1000 ? photo.getSize()/1000 : photo.getSize();
        // Width is linear from minPadding at 0 s to maxPadding at 60 s. With dpToPx(80) = 240 and
        // screenWidth = 1080, 45 s gives 240 + 600 * 45 / 60 = 690. No upper clamp is applied.
        int padding = minPadding + (maxPadding - minPadding) * minSecond / 60;
        audioLayout.getLayoutParams().width = padding;
        audioLayout.requestLayout();

        // The same path in the tag means the view is rebound to the clip it already showed. If
        // that clip is cached, the animation resumes; otherwise, any animation still running from
        // an earlier message stops.
        if(audioLayout.getTag() != null && audioLayout.getTag().equals(source.getPlayPath()) && AudioLoader.getInstance().isCached(source)){
            iconAnimator.start(false, true, null);
        } else if(iconAnimator != null && iconAnimator.isRunning()){
            iconAnimator.stop();
        }
        audioLayout.setTag(source.getPlayPath());

        // Replaces the listener from the previous bind with one holding this message.
        super.setOnClickListener(new PhotoClickListener(photo));
    }

    private class PhotoClickListener implements View.OnClickListener{
        private Photo photo;

        public PhotoClickListener(Photo photo){
            this.photo = photo;
        }

        @Override
        public void onClick(View v) {
            final AudioSource source = AudioSource.fromPhoto(photo);

            // If the loader already has the clip, the click drops that cache entry and stops the
            // icon instead of playing.
            if(AudioLoader.getInstance().isCached(source)){
                AudioLoader.getInstance().clearCache(source);
                iconAnimator.stop();
            } else if(AudioLoader.getInstance().isDownloading(source)){
                ToastUtils.showToast("语音正在下载");
                iconAnimator.stop();
            } else {

                // Started before the load so the icon moves during the download.
                iconAnimator.start(true, true, null);

                AudioLoader.getInstance().load(source, new AudioPlayer.PlayerListener() {

                    @Override
                    public void onComplete() {
                        if(iconAnimator != null){
                            iconAnimator.stop();
                        }
                    }

                    @Override
                    public void onError(int what, String detail) {
                        ToastUtils.showToast(detail);
                        // Errors stop the animation the same way completion does.
                        onComplete();
                    }

                    @Override
                    public void onPrepared(String path) {
                        // Playback starts only if no audio is playing and the tag still matches,
                        // so a view rebound or detached while loading stays silent. Handing over
                        // this listener makes the end of playback stop the icon; otherwise, the
                        // icon stops at once.
                        if(!AudioPlayer.isPlaying() && path.equals(audioLayout.getTag())){
                            AudioPlayer.play(path, this);
                        } else {
                            onComplete();
                        }
                    }

                });
            }

            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    }
}
