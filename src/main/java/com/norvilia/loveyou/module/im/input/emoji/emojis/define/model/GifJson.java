/*
 * Top-level object parsed from a pack's json file. With no @SerializedName, Gson matches the keys
 * "emotion_type", "name" and "data" to the field names exactly, so renaming a field changes which
 * key it reads.
 */
package com.norvilia.loveyou.module.im.input.emoji.emojis.define.model;

import java.io.Serializable;
import java.util.List;

public class GifJson implements Serializable {

    private String emotion_type;

    private String name;

    /**
     * Null when the json has no "data" key; GifPagerAdapter pages this list eight at a time.
     */
    private List<GifEntity> data;

    public List<GifEntity> getData() {
        return data;
    }

    public String getEmotion_type() {
        return emotion_type;
    }

    public String getName() {
        return name;
    }

    public void setData(List<GifEntity> data) {
        this.data = data;
    }

    public void setEmotion_type(String emotion_type) {
        this.emotion_type = emotion_type;
    }

    public void setName(String name) {
        this.name = name;
    }
}
