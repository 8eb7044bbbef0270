/*
 * Shows a play button that, when tapped, starts an AudioPlayer clip and swaps the button for a
 * round progress ring and an mm:ss label driven by a 200 ms Handler tick. The child views are
 * looked up from the first child after layout, so that child must hold the play, roundProgressBar
 * and time ids. setMax and setRecordFile must be called before togglePlay: with a max of one
 * second or less, or an empty file, the tap goes to the OnPlayListener instead. Playback state
 * lives in playing and elapsedMs, which stopPlaying resets.
 */
package com.norvilia.loveyou.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.common.WMTextView;
import com.norvilia.loveyou.module.media.audio.AudioPlayer;
import com.norvilia.loveyou.utils.StringUtils;

public class AudioPlayView extends LinearLayout {
    private WMImageView playButton;
    private RoundProgressView progressView;
    private WMTextView timeText;

    private String recordFile;

    /**
     * 当前时间
     */
    private int elapsedMs = 0;
    /**
     * 是否正在播放音频
     */
    private boolean playing = false;
    private int maxSeconds;
    private OnPlayListener onPlayListener;


    public AudioPlayView(Context context) {
        super(context);
        initViews(context);
    }

    public AudioPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

    }

    public AudioPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }


    private void initViews(Context context) {
        setGravity(Gravity.NO_GRAVITY);
        ViewTreeObserver viewTreeObserver = this.getViewTreeObserver();
        // Runs on every global layout pass, so the three child references are looked up again each
        // time; they stay null until the first pass.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View layout = getChildAt(0);
                playButton = (WMImageView) layout.findViewById(R.id.play);
                progressView = (RoundProgressView) layout.findViewById(R.id.roundProgressBar);
                timeText = (WMTextView) layout.findViewById(R.id.time);
            }
        });

    }

    private boolean isPlayFinished() {
        // Ends only once strictly past the limit: with maxSeconds 3 and 200 ms ticks, elapsedMs
        // reaches 3000 on the fifteenth tick and playback stops on the sixteenth, at 3200.
        return elapsedMs > maxSeconds * 1000;
    }

    private void stopPlaying() {
        playing = false;
        setPlayVisibility(true);
        setPlayingVisibility(false);
        // Only UI and timer state are reset here; the audio itself is stopped by togglePlay, not
        // by this method.
        cancelTick();
        elapsedMs = 0;
        timeText.setText(getCurrentTime());
    }


    /**
     * Created without a Looper, so it handles messages on the thread that builds the view; each
     * message adds 200 ms, redraws the label and ring, then either stops or schedules the next
     * tick.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            elapsedMs = elapsedMs + 200;
            timeText.setText(getCurrentTime());
            progressView.setMaxProgress(maxSeconds);
            progressView.setProgress(getProgress());
            if (isPlayFinished()) {
                stopPlaying();
            } else {
                scheduleTick();
            }
        }

    };

    private void scheduleTick() {
        // Dropping pending what=0 messages first keeps at most one tick queued, so repeated starts
        // don't make the clock run faster.
        cancelTick();
        progressHandler.sendEmptyMessageDelayed(0, 200);
    }

    private void cancelTick() {
        progressHandler.removeMessages(0);
    }

    private String getCurrentTime() {
        // Whole seconds are split into minutes and seconds, e.g. 65400 ms gives 65 s and "01:05".
        return String.format("%02d:%02d", (elapsedMs / 1000) / 60, (elapsedMs / 1000) % 60);
    }

    private int getProgress() {
        // Whole seconds, to match the ring's max of maxSeconds that the tick sets each time.
        return elapsedMs / 1000;
    }


    private void setPlayVisibility(boolean visible) {
        if (visible) playButton.setVisibility(View.VISIBLE);
        else playButton.setVisibility(View.GONE);
    }

    private void setPlayingVisibility(boolean visible) {
        if (visible) {
            progressView.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the label's space in the layout.
            timeText.setVisibility(View.INVISIBLE);
        }
    }

    public void reset() {
        stopPlaying();
    }

    public void togglePlay() {
        if (maxSeconds > 1 && !StringUtils.isEmpty(recordFile)) {
            if (playing) {
                // AudioPlayer is stopped only if it is still playing this same path, so a
                // different path that is playing is not interrupted.
                if (AudioPlayer.isPlayingPath(recordFile)) AudioPlayer.stopIfPlaying(recordFile);
                stopPlaying();
            } else {
                playing = true;
                setPlayVisibility(false);
                setPlayingVisibility(true);
                AudioPlayer.play(recordFile, null);
                // The clock restarts at zero on every start; play gets no completion callback, so
                // the end is judged only by the tick count against maxSeconds.
                elapsedMs = 0;
                scheduleTick();
            }
        } else {
            if (onPlayListener != null) {
                onPlayListener.onPlay();
            }
        }
    }

    public void setMax(int max) {
        this.maxSeconds = max;
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.onPlayListener = listener;
    }

    public void setRecordFile(String file) {
        this.recordFile = file;
    }

    interface OnPlayListener {
        void onPlay();
    }
}
