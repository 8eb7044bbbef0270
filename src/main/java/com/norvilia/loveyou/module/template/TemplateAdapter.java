/*
 * Shows each house template as a row with its name and photo, and finishes the hosting activity
 * with the template a user taps. Rows come from itemMap, a position-to-template copy rebuilt from
 * the list on every notifyDataSetChanged, so a change to the list only appears after that call;
 * setTemplates makes it. A tap sends the template back by broadcast when
 * PictureTemplateActivity.pendingAction is set and by setResult otherwise, so the context must be
 * an Activity.
 */
package com.norvilia.loveyou.module.template;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.common.WMTextView;
import com.norvilia.loveyou.model.WMHouseTemplate;
import com.norvilia.loveyou.ui.imageview.UrlImageView;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TemplateAdapter extends BaseAdapter {

    public static String logTag = "HouseTemplateAdapter";

    /**
     * Holds the row position and looks the template up in the list at click time.
     */
    class TemplateClickListener implements View.OnClickListener{

        private int position;

        public TemplateClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            WMHouseTemplate template = templates.get(position);
            if(!StringUtils.isEmptyOrNull(PictureTemplateActivity.pendingAction)){
                Intent intent = new Intent(PictureTemplateActivity.pendingAction);
                intent.putExtra("type", 1);
                // The cast requires WMHouseTemplate to be Parcelable, or the click throws
                // ClassCastException.
                intent.putExtra("houseTemplate", (Parcelable) template);
                context.sendBroadcast(intent);
            }else {
                Intent intent = new Intent();
                intent.putExtra("type", 1);
                intent.putExtra("houseTemplate", (Parcelable) template);
                ((Activity)context).setResult(Activity.RESULT_OK, intent);
            }
            ((Activity) context).finish();
        }
    }

    /**
     * Stored as the row's tag so a recycled row reuses its looked-up views.
     */
    static class TemplateViewHolder{
        WMTextView nameView;
        UrlImageView photoView;

        TemplateViewHolder(View v){
            nameView = (WMTextView) v.findViewById(R.id.wallpaper_name);
            photoView = (UrlImageView) v.findViewById(R.id.wallpaper_background);
        }
    }

    private List<WMHouseTemplate> templates;
    private ConcurrentHashMap<Integer, WMHouseTemplate> itemMap = new ConcurrentHashMap<>(8);
    private LayoutInflater inflater;
    private Context context;

    public TemplateAdapter(Context context){
        inflater = LayoutInflater.from(context);
        this.context = context;
        templates = new ArrayList<>(8);
    }

    /**
     * Keys run from 0 in list order, so a list of three gives keys 0, 1 and 2. A null list leaves
     * the map empty and the count at zero.
     */
    private void rebuildItemMap(){
        itemMap.clear();
        int count = 0;
        if(templates != null){
            for (WMHouseTemplate template : templates){
                itemMap.put(count, template);
                count++;
            }
        }
    }

    private void bindHolder(TemplateViewHolder holder, WMHouseTemplate template){
        holder.nameView.setText(template.houseTemplateName);
        holder.photoView.loadImage(template.houseTemplatePhotoAddr, 500, R.drawable.withme_friend_bg1);
    }


    public View buildView(int position, View convertView, ViewGroup parent){
        WMHouseTemplate template = itemMap.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_withme_housetemplate_v2, parent, false);
            convertView.setTag(new TemplateViewHolder(convertView));
        }
        bindHolder((TemplateViewHolder) convertView.getTag(), template);
        // A new listener is set on each bind because a recycled row can come back at another
        // position.
        convertView.findViewById(R.id.front_layout).setOnClickListener(new TemplateClickListener(position));
        return convertView;
    }

    public void setTemplates(List<WMHouseTemplate> templates){
        // Keeps the caller's list itself rather than a copy; null is allowed and shows no rows.
        this.templates = templates;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemMap.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public void notifyDataSetChanged() {
        // The map must be rebuilt before the base call, since the views re-query getCount and
        // getView, which read from it.
        rebuildItemMap();
        super.notifyDataSetChanged();
    }

}
