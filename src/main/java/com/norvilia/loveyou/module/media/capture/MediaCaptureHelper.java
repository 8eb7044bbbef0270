/*
 * Starts video capture or an image picker through a CaptureHost and decodes the results into
 * CaptureListener callbacks. Each constructor registers one result listener on the host, which
 * routes by request code and, for images, by the "type" extra (0 one image, 1 video, 2 image
 * list), the same convention PhotosSelectActivity returns. Videos are processed on a background
 * thread: metadata and a thumbnail are read, the thumbnail is saved to the videos directory, and
 * the result is posted back to the main thread. A listener should be set before results arrive,
 * because results with no listener are dropped.
 */
package com.norvilia.loveyou.module.media.capture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.dalriria.config.Logger;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.base.BaseFragment;
import com.norvilia.loveyou.model.ImageInfo;
import com.norvilia.loveyou.module.app.services.FileCacheManager;
import com.norvilia.loveyou.module.media.video.VideoInfo;
import com.norvilia.loveyou.utils.FileUtils;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.ArrayList;

public class MediaCaptureHelper {

    public CaptureHost host ;
    private CaptureListener listener ;

    /**
     * REQUEST_IMAGE results are decoded by their "type" extra, so the picker started with it must
     * set that extra.
     */
    public final int REQUEST_IMAGE = 88 ;
    public final int REQUEST_VIDEO = 89 ;


    public MediaCaptureHelper(BaseActivity activity) {
        this.host = new CaptureHost(activity);
        registerResultListener();
    }

    public MediaCaptureHelper(BaseFragment fragment) {
        this.host = new CaptureHost(fragment);
        registerResultListener();
    }

    /**
     * Fills info with the duration in whole seconds, the pixel size and the thumbnail size, then
     * takes a frame with time -1 so the retriever chooses a representative frame. Parsing or
     * retriever exceptions are swallowed, so info keeps whatever fields were set before the
     * failure.
     */
    private Bitmap extractVideoThumbnail(String filePath, final int thumbnailSize, VideoInfo info) {
        Bitmap adapterBitmap = null ;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);   //时长
            String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);  //宽
            String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);  //高
            // Milliseconds are truncated to seconds; for example, 125400 ms becomes 125.
            info.videoDuration = (int) (  Long.parseLong(durationStr) / 1000 );
            info.videoHeight = Integer.parseInt(heightStr);
            info.videoWidth = Integer.parseInt(widthStr);
            info.thumbHeight = thumbnailSize ;
            info.thumbWidth = thumbnailSize ;
            adapterBitmap = retriever.getFrameAtTime(-1);

        } catch (IllegalArgumentException ex) {
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            try {
                // Released in finally so the native retriever is freed even when reading fails.
                retriever.release();
            } catch (Exception ex) {

            }
        }
        // Scales and center-crops the frame to a square of thumbnailSize; OPTIONS_RECYCLE_INPUT
        // recycles the full-size frame afterwards.
        return ThumbnailUtils.extractThumbnail(adapterBitmap , thumbnailSize, thumbnailSize,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);


    }

    /**
     * Shows a loading dialog, then extracts metadata and a 512px thumbnail off the main thread and
     * saves it under a timestamped name. The VideoInfo is delivered on the main looper only if the
     * host is still alive.
     */
    private void processVideo(final String path) {
        com.norvilia.loveyou.common.CommonDialogs.showLoading(host.resolveActivity(), "正在处理中" , true);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                VideoInfo info = new VideoInfo();
                Bitmap bitmap = extractVideoThumbnail(path , 512, info);
                final String thumbPath = FileCacheManager.getInstance(host.resolveActivity()).saveBitmapToDir(FileCacheManager.getInstance(host.resolveActivity()).getVideosDir(),
                        String.format("Thumb_%s.png", System.currentTimeMillis()), bitmap);
                info.videoPath = path ;
                info.thumbPath = thumbPath ;
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(host != null && !host.isHostFinished()){
                            com.norvilia.loveyou.common.CommonDialogs.dismissLoading();
                            Logger.logDebugTagged("VideoCapture" , "videoInfo:" + info);
                            if(listener != null) {
                                listener.onVideoReady(info);
                            }
                        }

                    }
                });
            }
        });
    }

    /**
     * Called once from each constructor. Results are ignored entirely once the host is finished.
     */
    private void registerResultListener() {

        host.addResultListener(new BaseActivity.OnResultListener() {

            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                if(host!=null && !host.isHostFinished()){
                    if(requestCode == REQUEST_VIDEO){
                        boolean cancel = true ;
                        if(resultCode==Activity.RESULT_OK && data!=null) {
                            // A video counts as a success only if its content URI resolves to a
                            // non-empty file path; otherwise onCancelled is sent.
                            String path = FileUtils.getPath(host.resolveActivity() , data.getData());

                            if(!StringUtils.isEmptyOrNull(path)) {
                                cancel = false ;
                                processVideo(path);
                            }
                        }
                        if(cancel && listener!=null) listener.onCancelled();

                    }
                    if(requestCode==REQUEST_IMAGE) {
                        boolean cancel = true ;
                        if(resultCode==Activity.RESULT_OK && data!=null) {
                            int type = data.getIntExtra("type", 0);
                            switch (type) {
                                case 0:
                                    // Type 0 reads the image from the returned data URI, such as a
                                    // picked file or a crop result.
                                    ImageInfo imageInfo = FileUtils.getImageInfo(host.resolveActivity(), data.getData());
                                    if (imageInfo != null) {
                                        cancel = false ;
                                        if(listener!=null) {
                                            listener.onImageSelected(imageInfo);
                                        }
                                    }
                                    break;
                                // Type 1 is a video picked in the image picker; it goes through
                                // the same processing as a recorded video.
                                case 1:
                                    String path = FileUtils.getPath(host.resolveActivity(), data.getData());
                                    if(!StringUtils.isEmptyOrNull(path)){
                                        cancel = false ;
                                        processVideo(path);
                                    }
                                    break;
                                case 2:
                                    ArrayList<ImageInfo> images = data.getParcelableArrayListExtra("images");
                                    if(images!=null) {
                                        cancel = false ;
                                        if(listener!=null) {
                                            listener.onImagesSelected(images);
                                        }
                                    }
                                    break;
                            }
                        }
                        // A non-OK result, null data, an unresolved image or an unknown type all
                        // report onCancelled.
                        if(cancel && listener!=null) listener.onCancelled();

                    }
                }

            }
        });

    }



    public void startVideoCapture(){
        Intent intent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
        // The limit is 120 seconds (2*60), and quality 0 asks for low-quality recording.
        intent.putExtra (android.provider.MediaStore.EXTRA_DURATION_LIMIT , 2*60);
        intent.putExtra (android.provider.MediaStore.EXTRA_VIDEO_QUALITY , 0);
        host.startForResult(intent , REQUEST_VIDEO);
    }


    /**
     * 选择图片的入口
     */
    public void startImagePicker(Intent intent){
        // The caller supplies the picker intent; its result is decoded in registerResultListener.
        host.startForResult(intent , REQUEST_IMAGE);
    }

    public void setListener(CaptureListener listener) {
        this.listener = listener;
    }
}
