/*
 * Shows a single video in a square player that starts playing on open and finishes itself when
 * left. The static launchers pick the video and cover sources and pass them as intent extras,
 * which onCreate reads back. A JCVideoPlayer event listener logs every player event and sets the
 * fullscreenEntered and fullscreenExited flags. onPause uses those flags to tell a fullscreen
 * switch from leaving the screen: without one, it finishes the activity shortly after pausing.
 * When auto-play was requested, playback restarts each time the video completes outside
 * fullscreen.
 */
package com.norvilia.loveyou.module.video;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.ApiConfig;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.model.WMPhoto;
import com.norvilia.loveyou.module.app.services.FileCacheManager;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ScreenUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.jiecao.jcvideoplayer_lib.JCBuriedPointStandard;

public class VideoPlayerActivity extends BaseActivity {

    /**
     * Path or URL read from the video_addr extra and handed to the player.
     */
    private String videoAddr;
    private JCVideoPlayerStandard playerView;
    /**
     * Read from the auto_play_after_finish extra; when true, onAutoComplete restarts playback.
     */
    private boolean autoPlayAfterFinish;
    /**
     * Set by the listener when fullscreen is entered, or left or completed in fullscreen; onPause
     * reads and resets both.
     */
    private boolean fullscreenEntered, fullscreenExited;

    public static void startWithPhoto(Activity activity, WMPhoto photo, boolean autoPlay) {
        // Source preference is an existing local file, then videoUrl, then videoKey prefixed with
        // ApiConfig.QiNiu_Header. For example, if videoAddr's file is gone and videoUrl is set,
        // the URL is used; if none is usable, null is passed on.
        String videoURL = null;
        if (!StringUtils.isEmptyOrNull(photo.videoAddr) &&
                FileCacheManager.fileExists(photo.videoAddr)) {
            videoURL = photo.videoAddr;
        }
        if (videoURL == null && !StringUtils.isEmptyOrNull(photo.videoUrl)) {
            videoURL = photo.videoUrl;
        }
        if (videoURL == null && !StringUtils.isEmptyOrNull(photo.videoKey)) {
            videoURL = ApiConfig.QiNiu_Header + photo.videoKey;
        }
        // Cover preference is an existing local sourceAddr, else the photo key prefixed with
        // ApiConfig.QiNiu_Header, else null.
        String coverUrl = null;
        if (!StringUtils.isEmptyOrNull(photo.sourceAddr) &&
                FileCacheManager.fileExists(photo.sourceAddr)) {
            coverUrl = photo.sourceAddr;
        }
        if (coverUrl == null && !StringUtils.isEmptyOrNull(photo.key)) {
            coverUrl = ApiConfig.QiNiu_Header + photo.key;
        }
        launchPlayer(activity, videoURL, coverUrl, autoPlay);
    }

    public static void startWithUrl(Activity activity, String url) {
        // Plays the given address with an empty cover and no replay after it finishes.
        launchPlayer(activity, url, "", false);
    }

    private static void launchPlayer(Activity activity, String url, String coverUrl, boolean autoPlay) {
        // The extra keys here must match the ones onCreate reads.
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.putExtra("video_addr", url);
        intent.putExtra("video_cover_addr", coverUrl);
        intent.putExtra("auto_play_after_finish", autoPlay);
        activity.startActivity(intent);
        // Scale-in opening transition; onBackPressed plays the matching scale-out.
        activity.overridePendingTransition(R.anim.video_scale_in, R.anim.empty_anim);
    }

    /**
     * Starts playback by simulating a tap on the player's thumb view. The tap is queued through
     * postRunnable instead of running inside the caller, which is onCreate or the completion
     * callback.
     */
    public void playFromThumb() {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                playerView.onClick(findViewById(R.id.thumb));
            }
        });
    }

    public void resizeToScreen() {
        // Square player: the height equals the screen width, so a 1080-pixel-wide screen gives
        // 1080 by 1080.
        int width = ScreenUtils.screenWidth;
        int height = width;
        playerView.getLayoutParams().width = width;
        playerView.getLayoutParams().height = height;
        playerView.requestLayout();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.empty_anim, R.anim.video_scale_out);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        setLockOnResume(false);
        videoAddr = getIntent().getStringExtra("video_addr");
        autoPlayAfterFinish = getIntent().getBooleanExtra("auto_play_after_finish", false);
        playerView = (JCVideoPlayerStandard)findViewById(R.id.video_view);
        resizeToScreen();
        // The one-element array carries an empty title, which the listener logs as objects[0].
        playerView.setUp(videoAddr, new Object[]{""});
        // Registered through a static setter on JCVideoPlayerStandard, not on this playerView
        // instance.
        JCVideoPlayerStandard.setJcBuriedPointStandard(buriedPointListener);
        findViewWithClick(R.id.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Taps on the container also close the screen, just like the back button.
        findViewWithClick(R.id.container, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Auto-starts playback once the screen is created.
        playFromThumb();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops all JCVideoPlayer playback whenever the activity pauses.
        JCVideoPlayer.releaseAllVideos();
        Log.i(Buried_Point, "onPause:" + (fullscreenExited || fullscreenEntered));
        // A pause with no fullscreen change since the last pause is treated as leaving, so the
        // activity finishes after 200 ms. For example, entering fullscreen and then pausing sets
        // fullscreenEntered and keeps the activity open.
        if (!fullscreenExited && !fullscreenEntered) {
            postDelayedSafe(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200);
        }
        // The flags are cleared on every pause, so only fullscreen events after this pause can
        // keep the next pause from finishing the activity.
        fullscreenExited = false;
        fullscreenEntered = false;
    }

    /**
     * Log tag shared by onPause and every listener method.
     */
    private final static String Buried_Point = "Buried_Point";
    /**
     * Logs each player event with its title (objects[0], or empty when there are no objects) and
     * its url; four of the methods also change state.
     */
    JCBuriedPointStandard buriedPointListener = new JCBuriedPointStandard() {
        //点击全屏
        @Override
        public void onEnterFullscreen(String url, Object... objects) {
            Log.i(Buried_Point, "onEnterFullscreen" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url);
            // Makes the next onPause keep the activity open.
            fullscreenEntered = true;
        }

        //点击开始按钮
        @Override
        public void onClickStartIcon(String url, Object... objects) {
            Log.i(Buried_Point, "onClickStartIcon" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url);
        }

        //点击开始错误
        @Override
        public void onClickStartError(String url, Object... objects) {
            Log.i(Buried_Point, "onClickStartError" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url);
        }

        //点击恢复暂停
        @Override
        public void onClickResume(String url, Object... objects) {
            Log.i(Buried_Point, "onClickResume" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url);
        }

        //点击暂停
        @Override
        public void onClickStop(String url, Object... objects) {
            Log.i(Buried_Point, "onClickStop" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url);
        }

        //点击seekbar
        @Override
        public void onClickSeekbar(String url, Object... objects) {
            Log.i(Buried_Point, "onClickSeekbar" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url);
        }

        //点击全屏下的恢复暂停
        @Override
        public void onClickResumeFullscreen(String url, Object... objects) {
            Log.i(Buried_Point, "onClickResumeFullscreen" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url);
        }

        //点击全屏下的暂停
        @Override
        public void onClickStopFullscreen(String url, Object... objects) {
            Log.i(Buried_Point, "onClickStopFullscreen" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url);
        }

        //点击全屏下的seekbar
        @Override
        public void onClickSeekbarFullscreen(String url, Object... objects) {
            Log.i(Buried_Point, "onClickSeekbarFullscreen" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url);
        }

        //点击空白，非全屏下
        @Override
        public void onClickBlank(String url, Object... objects) {
            Log.i(Buried_Point, "onClickBlank" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url);
        }

        //点击空白，全屏下
        @Override
        public void onClickBlankFullscreen(String url, Object... objects) {
            Log.i(Buried_Point, "onClickBlankFullscreen" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url);
        }

        //自动播放结束
        @Override
        public void onAutoComplete(String url, Object... objects) {
            Log.i(Buried_Point, "onAutoComplete" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url);
            // Replays from the start when auto-play was requested. onAutoCompleteFullscreen does
            // not do this; it only marks fullscreen as exited.
            if (autoPlayAfterFinish) {
                playFromThumb();
            }
        }

        //全屏下的自动播放结束
        @Override
        public void onAutoCompleteFullscreen(String url, Object... objects) {
            Log.i(Buried_Point, "onAutoCompleteFullscreen" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url);
            // Completion in fullscreen counts as a fullscreen exit for onPause.
            fullscreenExited = true;
        }

        //退出全屏
        @Override
        public void onQuitFullscreen(String url, Object... objects) {
            Log.i(Buried_Point, "onQuitFullscreen" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url);
            // Lets the pause that follows leaving fullscreen keep the activity open.
            fullscreenExited = true;
        }

        //触摸屏幕调整音量
        @Override
        public void onTouchScreenSeekVolume(String url, Object... objects) {
            Log.i(Buried_Point, "onTouchScreenSeekVolume" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url);
        }

        // Logs under the same label as onTouchScreenSeekVolume.
        @Override
        public void onTouchScreenSeekPosition(String url, Object... objects) {
            Log.i(Buried_Point, "onTouchScreenSeekVolume" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url);
        }
    };

}
