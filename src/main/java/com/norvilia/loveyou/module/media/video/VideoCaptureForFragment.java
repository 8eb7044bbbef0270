/*
 * Lets a BaseFragment record or pick a video and turns it into a VideoInfo. The constructor adds a
 * result listener to the fragment. recordVideo or pickVideo starts an intent through the fragment
 * with requestCode, and the listener resolves the URI to a path through the fragment's activity.
 * processVideo then reads metadata and a 512-pixel thumbnail off the main thread, stores the
 * thumbnail, and posts the outcome back to the main looper for the callback.
 */
package com.norvilia.loveyou.module.media.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.dalriria.config.Logger;
import com.dalriria.dblib.util.Utils;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.base.BaseFragment;
import com.norvilia.loveyou.common.CommonDialogs;
import com.norvilia.loveyou.module.app.storage.ImageSaver;
import com.norvilia.loveyou.utils.FileUtils;
import com.norvilia.loveyou.utils.StringUtils;

import java.io.Serializable;

public class VideoCaptureForFragment {

    /**
     * One code for both the camera and picker intents, so the same listener serves both; results
     * with other codes are ignored.
     */
    public final int requestCode = 88;

    public BaseFragment fragment;
    private VideoResultCallback resultCallback;

    public VideoCaptureForFragment(final BaseFragment fragment) {
        this.fragment = fragment;
        this.fragment.addResultListener(new BaseActivity.OnActivityResultListener() {
            @Override
            public void onActivityResult(int request, int resultCode, Intent data) {
                if(request == requestCode) {
                    boolean error = true;
                    // Any of a non-OK result, null data, a null or destroyed fragment, or an
                    // unresolvable path leads to onResult(false, null).
                    if(resultCode == Activity.RESULT_OK && data != null && VideoCaptureForFragment.this.fragment != null && !VideoCaptureForFragment.this.fragment.isDestroyed()) {
                        String path = FileUtils.getFilePath(VideoCaptureForFragment.this.fragment.getActivity(), data.getData());
                        if(!StringUtils.isEmpty(path)) {
                            error = false;
                            processVideo(path);
                        }
                    }
                    if(error) {
                        Logger.d("VideoCapture", "failure");
                        if(resultCallback != null) {
                            resultCallback.onResult(false, null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes duration, video size and thumbnail size into info and returns a square crop of a
     * frame, or null if extraction failed.
     */
    private Bitmap extractVideoThumbnail(String videoPath, int size, VideoInfo info) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            mediaMetadataRetriever.setDataSource(videoPath);
            // 9: duration, 18: video width, 19: video height
            String duration  = mediaMetadataRetriever.extractMetadata(9);
            String videoWidthStr = mediaMetadataRetriever.extractMetadata(18);
            String videoHeightStr = mediaMetadataRetriever.extractMetadata(19);
            // parseInt on missing metadata throws NumberFormatException, caught below, which
            // leaves bitmap null and info only partly filled.
            info.videoDuration = Integer.parseInt(duration);
            info.videoHeight = Integer.parseInt(videoHeightStr);
            info.videoWidth = Integer.parseInt(videoWidthStr);
            info.thumbHeight = size;
            info.thumbWidth = size;
            bitmap = mediaMetadataRetriever.getFrameAtTime(-1L);
        } catch (IllegalArgumentException ex) {

        } catch (RuntimeException ex) {

        } finally {
            try {
                // Released in finally whether or not the reads succeed.
                mediaMetadataRetriever.release();
            } catch (RuntimeException ex) {

            }
        }
        // Returns null for a null frame; OPTIONS_RECYCLE_INPUT recycles the full-size frame after
        // cropping.
        return ThumbnailUtils.extractThumbnail(bitmap, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    private void processVideo(final String path) {
        // The dialog is tied to the fragment's activity and is dismissed only if the fragment is
        // still alive when the result is posted.
        CommonDialogs.showLoading(fragment.getActivity(), "正在处理中", true);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final VideoInfo info = new VideoInfo();
                final Bitmap bitmap = extractVideoThumbnail(path, 512, info);
                // Runs on the background thread and depends on fragment.getActivity(); the
                // timestamp keeps file names apart.
                final String thumbPath = ImageSaver.getInstance(fragment.getActivity()).saveBitmap(ImageSaver.getInstance(fragment.getActivity()).getSaveDirectory(),"Thumb_" + System.currentTimeMillis() + ".png",bitmap);
                info.videoPath = path;
                info.thumbPath = thumbPath;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(fragment != null && !fragment.isDestroyed()) {
                            CommonDialogs.dismissLoading();
                            Logger.d("VideoCapture", "videoInfo:" + info);
                            if(resultCallback != null) {
                                // A missing thumbnail counts as failure even when the path
                                // resolved, and info is withheld in that case.
                                resultCallback.onResult(bitmap != null, bitmap != null ? info : null);
                            }
                        }
                    }
                });

            }
        });

    }

    public void recordVideo() {
        Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Two-minute limit given in seconds; quality 0 is the low setting.
        videoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 120);
        videoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        fragment.startActivityForResult(videoIntent, requestCode);
    }

    public void setResultCallback(VideoResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void pickVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        fragment.startActivityForResult(intent, requestCode);
    }

    public interface VideoResultCallback {
        public void onResult(boolean isSuccess, VideoInfo info);
    }

    /**
     * Video width and height come from metadata, duration in milliseconds; both thumb dimensions
     * equal the size passed to extractVideoThumbnail.
     */
    public static class VideoInfo implements Serializable {
        public String videoPath;
        public int videoWidth;
        public int videoHeight;
        public int videoDuration;

        public String thumbPath;
        public int thumbWidth;
        public int thumbHeight;

        @Override
        public String toString() {
            return Utils.toStringDo(this);
        }
    }

}
