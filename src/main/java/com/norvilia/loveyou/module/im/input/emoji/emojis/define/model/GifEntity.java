/*
 * Holds one gif entry of a pack's json. Gson fills the fields from the keys "expression", "key",
 * "name" and "type" through @SerializedName. The Java fields can be renamed freely, but the
 * annotations must keep matching the json keys.
 */
package com.norvilia.loveyou.module.im.input.emoji.emojis.define.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GifEntity implements Serializable {

    @SerializedName("expression")
    private String gif_expression;

    @SerializedName("key")
    private String gif_key;

    @SerializedName("name")
    private String gif_name;

    @SerializedName("type")
    private int gif_type;

    public String getGif_expression() {
        return gif_expression;
    }

    public String getGif_key() {
        return gif_key;
    }

    public String getGif_name() {
        return gif_name;
    }

    public int getGif_type() {
        return gif_type;
    }

    public void setGif_expression(String gif_expression) {
        this.gif_expression = gif_expression;
    }

    public void setGif_key(String gif_key) {
        this.gif_key = gif_key;
    }

    public void setGif_name(String gif_name) {
        this.gif_name = gif_name;
    }

    public void setGif_type(int gif_type) {
        this.gif_type = gif_type;
    }
}
