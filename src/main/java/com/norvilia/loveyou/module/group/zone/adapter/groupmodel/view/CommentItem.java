/*
 * Renders a comment entry. The base frame's content container gets one text layout, and binding
 * writes the CommentData message behind a fixed prefix whose label is tinted with the app color.
 */
package com.norvilia.loveyou.module.group.zone.adapter.groupmodel.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.group.zone.adapter.groupmodel.data.CommentData;

public class CommentItem extends BaseItem<CommentData> {

    public CommentItem(Context context) {
        super(context);
    }

    @Override
    public void onViewCreate(LayoutInflater inflater) {
        addContentLayout(R.layout.item_zone_node_comment_item);
    }

    /**
     * The span covers characters 0 to 3 of the prefix, the two label characters and the colon. The
     * following space and the content keep the default color.
     */
    public void setContentText(CharSequence content) {
        TextView contentTV = (TextView) findViewById(R.id.node_text_content);
        SpannableString commentStr = new SpannableString("评论: "+content);
        commentStr.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.app_color)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTV.setText(commentStr);
        contentTV.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBindView(int position, CommentData data) {
        setContentText(data.getMessage());
    }
}
