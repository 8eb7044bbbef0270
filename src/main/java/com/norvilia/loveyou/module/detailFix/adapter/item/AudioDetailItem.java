/*
 * Custom LinearLayout row that inflates item_node_detail_audio into itself when it is constructed,
 * and passes a Photo to the AudioLeftView with id audio_view inside that layout.
 */
package com.norvilia.loveyou.module.detailFix.adapter.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.ui.view.AudioLeftView;

public class AudioDetailItem extends LinearLayout{

    public AudioDetailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(LayoutInflater.from(context));
    }

    public AudioDetailItem(Context context) {
        this(context, null);
    }

    /**
     * Looks up the AudioLeftView on every call, so the layout must already be inflated; position
     * is not used.
     */
    public void bindPhoto(int position, Photo photo){
        ((AudioLeftView)findViewById(R.id.audio_view)).setPhoto(photo);
    }

    public void inflateLayout(LayoutInflater inflater) {
        inflater.inflate(R.layout.item_node_detail_audio, this, true);
    }

}
