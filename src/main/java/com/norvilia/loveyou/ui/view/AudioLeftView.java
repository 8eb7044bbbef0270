/*
 * Left-side chat bubble for a voice message. setPhoto shows the clip length, widens the bubble to
 * match, and stores the clip's play path as the bubble's tag. That tag lets a rebound view decide
 * whether to resume its animation, and lets a finished load decide whether it may still play here.
 * A click either clears a cached clip, reports a running download, or starts the icon animation
 * and asks AudioLoader to load the clip, which plays once prepared. Detaching clears the tag and
 * drops the animator; attaching builds the animator again.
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
 * 左边的语音聊天布局
 */
public class AudioLeftView extends RelativeLayout {

    /**
     * Animates the speaker icon through three frames while audio loads or plays; it is null while
     * the view is detached.
     */
    private FrameAnimator iconAnimator;
    /**
     * Extra listener that runs after the view's own click handling, whichever branch ran.
     */
    private View.OnClickListener clickListener;
    private View audioLayout;

    public AudioLeftView(Context context){
        this(context, null);
    }

    public AudioLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.item_audio_left_view, this, true);
        audioLayout = findViewById(R.id.audio_layout);
        iconAnimator = FrameAnimator.create((ImageView) findViewById(R.id.audio_icon), new int[] {R.drawable.ic_zone_left_audio3, R.drawable.ic_zone_left_audio1, R.drawable.ic_zone_left_audio2});
        iconAnimator.setLoop(true);
        iconAnimator.setDelay(200);
        iconAnimator.setPlaceholderRes(R.drawable.ic_zone_left_audio3);
        iconAnimator.setLoop(true);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(iconAnimator == null) {
            iconAnimator = FrameAnimator.create((ImageView) findViewById(R.id.audio_icon), new int[] {R.drawable.ic_zone_left_audio3, R.drawable.ic_zone_left_audio1, R.drawable.ic_zone_left_audio2});
            iconAnimator.setLoop(true);
            iconAnimator.setDelay(200);
            iconAnimator.setPlaceholderRes(R.drawable.ic_zone_left_audio3);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if(iconAnimator != null) {
            // With the tag cleared, a pending onPrepared no longer matches this view and will not
            // start playback, and a later setPhoto will not resume the animation.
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
        // Sizes of 1000 or more are divided by 1000, and smaller ones are used as they are, so
        // 30000 and 30 both give 30 seconds.
        int minSecond = photo.getSize() >= 1000 ? photo.getSize()/1000 : photo.getSize();
        // Width grows linearly from minPadding at 0 s to maxPadding at 60 s. If dpToPx(80) is 240
        // and screenWidth is 1080, 30 s gives 240 + 600 * 30 / 60 = 540. Nothing clamps the
        // result, so longer clips exceed maxPadding.
        int padding = minPadding + (maxPadding - minPadding) * minSecond / 60;
        audioLayout.getLayoutParams().width = padding;
        audioLayout.requestLayout();

        // A tag equal to this clip's play path means the view is being rebound to the same
        // message. If the clip is cached, the animation restarts; otherwise, an animation still
        // running from another message is stopped.
        if(audioLayout.getTag() != null && audioLayout.getTag().equals(source.getPlayPath()) && AudioLoader.getInstance().isCached(source)){
            iconAnimator.start(false, true, null);
        } else if(iconAnimator != null && iconAnimator.isRunning()){
            iconAnimator.stop();
        }
        audioLayout.setTag(source.getPlayPath());

        // Each bind installs a new listener holding this message, replacing the one from the
        // previous bind.
        super.setOnClickListener(new PhotoClickListener(photo));
    }

    public void setRead(int read){
        // The marker shows only when read is 0.
        findViewById(R.id.audio_read).setVisibility(read == 0 ? VISIBLE : GONE);
    }

    private class PhotoClickListener implements View.OnClickListener{
        private Photo photo;

        public PhotoClickListener(Photo photo){
            this.photo = photo;
        }

        @Override
        public void onClick(View v) {

            final AudioSource source = AudioSource.fromPhoto(photo);

            // When the loader already holds this clip, the click clears that cache entry and stops
            // the animation instead of playing the clip.
            if(AudioLoader.getInstance().isCached(source)){
                AudioLoader.getInstance().clearCache(source);
                iconAnimator.stop();
            } else if(AudioLoader.getInstance().isDownloading(source)){
                ToastUtils.showToast("语音正在下载");
                iconAnimator.stop();
            } else {
                // The animation starts before loading so the icon moves during the download.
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
                        // An error ends the same way as completion: the animation stops.
                        onComplete();
                    }

                    @Override
                    public void onPrepared(String path) {
                        // Plays only when nothing else is playing and the tag still holds this
                        // path, that is, when the view has not been rebound or detached in the
                        // meantime. Passing this lets the end of playback stop the animation too.
                        // In the other case, the animation stops at once.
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
