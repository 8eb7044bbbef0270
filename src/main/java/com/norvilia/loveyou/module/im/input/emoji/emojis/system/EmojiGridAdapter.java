/*
 * Fills one grid of the system emoji page with 21 cells: the first 20 hold emoji text and the last
 * is a delete key. Clicking a cell sends the emoji text, or the string "DEL" for the delete key,
 * through ChatInputDispatcher to the group named by the group_id argument. Without arguments or a
 * group id, clicks do nothing.
 */
package com.norvilia.loveyou.module.im.input.emoji.emojis.system;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalriria.emoji.EmojiItem;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.common.WMTextView;
import com.norvilia.loveyou.module.im.input.dispatcher.ChatInputDispatcher;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.List;

public class EmojiGridAdapter extends BaseAdapter {

    private Context context;
    private List<EmojiItem> items;
    private Bundle arguments;

    public EmojiGridAdapter(Context context, List<EmojiItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    @Override
    public int getCount() {
        // The count is fixed, so a page with fewer than 20 items still lays out 20 text slots
        // before the delete cell.
        return 21;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new view.
        View view = null;
        if (position < 20) {
            view = LayoutInflater.from(context).inflate(R.layout.item_sys_text_item, parent, false);
            // Slots past the item list stay blank and have no click listener. With 7 items, cells
            // 7 to 19 are empty and cell 20 is the delete key.
            if (position < items.size()) {
                WMTextView textView = (WMTextView) view.findViewById(R.id.text);
                textView.setText(items.get(position).text);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The group id is read from the arguments at click time, not when the view
                        // is built.
                        if (arguments != null && !StringUtils.isEmptyOrNull(arguments.getString("group_id"))) {
                            ChatInputDispatcher.getInstance().dispatchText(arguments.getString("group_id"), items.get(position).text);
                        }
                    }
                });
            }
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_sys_img_item, parent, false);
            WMImageView imageView = (WMImageView) view.findViewById(R.id.img);
            imageView.setImageResource(R.drawable.ic_emoji_del);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (arguments != null && !StringUtils.isEmptyOrNull(arguments.getString("group_id"))) {
                        ChatInputDispatcher.getInstance().dispatchText(arguments.getString("group_id"), "DEL");
                    }
                }
            });
        }
        return view;
    }
}
