/*
 * Callbacks through which MediaCaptureHelper reports a capture or pick: cancellation, a processed
 * video, one image, or an image list.
 */
package com.norvilia.loveyou.module.media.capture;

import com.norvilia.loveyou.model.ImageInfo;
import com.norvilia.loveyou.module.media.video.VideoInfo;

import java.util.List;

public interface CaptureListener {

    void onCancelled();

    void onVideoReady(VideoInfo videoInfo);

    void onImageSelected(ImageInfo imageInfo);

    void onImagesSelected(List<ImageInfo> imageInfo);
}
