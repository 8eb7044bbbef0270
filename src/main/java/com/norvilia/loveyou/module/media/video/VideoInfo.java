/*
 * Carries the size, duration and file paths of one video and its thumbnail, serializable, with
 * toString produced by Utils.toStringDo.
 */
package com.norvilia.loveyou.module.media.video;

import com.dalriria.dblib.util.Utils;

import java.io.Serializable;

/**
 * 视频信息
 */
public class VideoInfo implements Serializable {
    public int thumbWidth;
    public int thumbHeight;
    public int videoWidth;
    public int videoHeight;
    public int videoDuration;
    public String videoPath;
    public String thumbPath;

    @Override
    public String toString() {
        return Utils.toStringDo(this);
    }
}
