/*
 * Feeds a list view with PiTu templates. setTemplates swaps the array and refreshes the list, and
 * getView binds each row and wires its click to the select listener. Rows are recycled, so every
 * field of a row is set again on each bind.
 */
package com.norvilia.loveyou.module.pinTuCamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.im.util.PiTuTemplate;

/**
 * The PiTu template strip: one thumbnail and title per template; a tap selects it.
 */
public class TemplateAdapter extends BaseAdapter {

    public interface OnTemplateSelectListener {
        void onTemplateSelected(PiTuTemplate.Template template);
    }

    private final Context context;
    /**
     * Starts empty, so getCount() is 0 until templates are set.
     */
    private PiTuTemplate.Template[] templates = new PiTuTemplate.Template[0];
    private OnTemplateSelectListener listener;

    public TemplateAdapter(Context context) {
        this.context = context;
    }

    public void setTemplates(PiTuTemplate.Template[] templates) {
        this.templates = templates;
        notifyDataSetChanged();
    }

    public void setOnTemplateSelectListener(OnTemplateSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return templates.length;
    }

    @Override
    public PiTuTemplate.Template getItem(int position) {
        return templates[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pitu_template, parent, false);
        }
        final PiTuTemplate.Template template = templates[position];
        ImageView thumb = (ImageView) convertView.findViewById(R.id.template_thumb);
        // The thumbnail is looked up by its drawable name at bind time.
        thumb.setImageResource(context.getResources().getIdentifier(template.thumb, "drawable", context.getPackageName()));
        TextView title = (TextView) convertView.findViewById(R.id.template_title);
        // A title of 0 means no string resource; the text is set to empty so a recycled row does
        // not keep a previous title.
        title.setText(template.title == 0 ? "" : context.getString(template.title));
        // Replaced on each bind, so a recycled row reports the template it now shows, not the one
        // it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTemplateSelected(template);
                }
            }
        });
        return convertView;
    }
}
