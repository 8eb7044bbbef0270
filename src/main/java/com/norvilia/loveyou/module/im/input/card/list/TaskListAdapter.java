/*
 * Lists IMCardMessage items. Each row view gets one CardWidget when it is first created, kept in
 * the view's tag for reuse.
 */
package com.norvilia.loveyou.module.im.input.card.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalriria.leankit.model.message.IMCardMessage;
import com.norvilia.loveyou.module.im.input.card.widget.CardWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's task cards, newest query order kept, one CardWidget per row.
 */
public class TaskListAdapter extends BaseAdapter {

    private final Activity activity;
    private List<IMCardMessage> messages = new ArrayList<>();

    public TaskListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setMessages(List<IMCardMessage> messages) {
        // The list is stored as given, not copied. It must not be null, since getCount calls size
        // on it.
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public IMCardMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id no longer points at the same card once setMessages
        // changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardWidget widget;
        if (convertView == null) {
            widget = new CardWidget(activity);
            convertView = widget.getView();
            // The tag links a recycled view back to its widget, so later calls only rebind the
            // data.
            convertView.setTag(widget);
        } else {
            widget = (CardWidget) convertView.getTag();
        }
        widget.setData(getItem(position));
        return convertView;
    }
}
