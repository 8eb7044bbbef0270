/*
 * Holder for a task card's media item, serialised whole to JSON by createCardMessage and rebuilt
 * by parse.
 */
package com.dalriria.leankit.model.message.file;

import com.google.gson.Gson;

/** The media of a task card: an audio, an image or a video. */
public class IMCardMedia {
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_IMAGE = 3;
    IMAudio audio;
    IMPhoto image;
    IMVideo video;

    public void setAudio(IMAudio audio) {
        this.audio = audio;
    }

    public void setImage(IMPhoto image) {
        this.image = image;
    }

    public void setVideo(IMVideo video) {
        this.video = video;
    }

    public IMAudio getAudio() {
        return audio;
    }

    public IMPhoto getImage() {
        return image;
    }

    public IMVideo getVideo() {
        return video;
    }

    public static IMCardMedia parse(String json) {
        IMCardMedia media = json == null ? null : new Gson().fromJson(json, IMCardMedia.class);
        // A null input, or JSON that parses to null, gives an empty holder, so callers never get
        // null back; for example, parse(null) returns a holder whose three getters return null.
        return media == null ? new IMCardMedia() : media;
    }

    /** Whether cards of this task type carry media. */
    public static boolean hasType(int type) {
        // Only the codes 1, 2 and 3 count; a task type of 0 or 4 returns false.
        return type == TYPE_AUDIO || type == TYPE_VIDEO || type == TYPE_IMAGE;
    }
}
