/*
 * Renders a limit notice entry: one content layout with an icon, a counter and a message, all
 * filled from a GroupLimitData on bind.
 */
package com.norvilia.loveyou.module.group.zone.adapter.groupmodel.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalriria.config.AppResources;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.group.zone.adapter.groupmodel.data.GroupLimitData;
import com.norvilia.loveyou.utils.StringUtils;

public class GroupLimitItem extends BaseItem<GroupLimitData> {

    public GroupLimitItem(Context context) {
        super(context);
    }

    @Override
    public void onViewCreate(LayoutInflater inflater) {
        addContentLayout(R.layout.item_zone_node_limit_item);
    }

    @Override
    public void onBindView(int position, GroupLimitData data) {
        ImageView iconIV = (ImageView) findViewById(R.id.limit_icon);
        TextView indexTV = (TextView) findViewById(R.id.limit_index);
        TextView contentTV = (TextView) findViewById(R.id.limit_content);
        // Shows unread over total; for example, 3 unread of 10 gives 3/10.
        indexTV.setText(data.getUnreadCount()+"/"+data.getAllCount());
        iconIV.setImageResource(R.drawable.ic_withme_limit);
        // The effect time is substituted into the zone_limit_content format string. The result is
        // passed to StringUtils.colorize with the color red and the arguments 5 and 0.
        String content = String.format(AppResources.getString(R.string.zone_limit_content), data.getEffectTime());
        contentTV.setText(StringUtils.colorize(content, AppResources.getColor(R.color.red), 5, 0));
    }
}
