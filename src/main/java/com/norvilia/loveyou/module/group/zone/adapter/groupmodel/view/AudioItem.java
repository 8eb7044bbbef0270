/*
 * Renders an audio entry in the zone list. The base item frame gets a date/time header and an
 * audio block, stacked in its content container. Both layouts are added during construction
 * through onViewCreate, so onBindView can look up their views by id and fill them from an
 * AudioData.
 */
package com.norvilia.loveyou.module.group.zone.adapter.groupmodel.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.group.zone.adapter.groupmodel.data.AudioData;
import com.norvilia.loveyou.ui.view.AudioLeftView;
import com.norvilia.loveyou.utils.DateUtils2;

public class AudioItem extends BaseItem<AudioData> {

    public AudioItem(Context context) {
        super(context);
    }

    @Override
    public void onViewCreate(LayoutInflater inflater) {
        addContentLayout(R.layout.item_zone_node_time_item);
        addContentLayout(R.layout.item_zone_node_audio_item);
    }

    /**
     * Splits one timestamp across two views: a date line formatted as yyyy.MM.dd and a clock line
     * formatted as HH:mm.
     */
    public void setTimestamp(long timestamp){
        TextView dateTV = (TextView) findViewById(R.id.node_date);
        TextView timeTV = (TextView) findViewById(R.id.node_time);
        dateTV.setText(DateUtils2.formatTimeWithPattern(timestamp, "yyyy.MM.dd"));
        timeTV.setText(DateUtils2.formatTimeWithPattern(timestamp, "HH:mm"));
    }

    @Override
    public void onBindView(int position, AudioData data) {
        setTimestamp(data.getPublishTime());
        AudioLeftView audioView = (AudioLeftView) findViewById(R.id.audio_view);
        audioView.setPhoto(data.getAudioPhoto());
    }

}
