/*
 * Backs a share-target list made of section titles, a fixed set of third-party apps and the
 * caller's groups, and keeps the user's choice in a Receiver. setGroups and notifyDataSetChanged
 * rebuild the flat row map, so the list has no rows until one of them runs. Each row's click
 * listener edits the Receiver, redraws through refreshWithoutImages and then forwards the click to
 * the listener from setItemClickListener.
 */
package com.norvilia.loveyou.module.share.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalriria.config.AppResources;
import com.dalriria.dblib.android.Group;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.module.app.base.ListType;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageSize;
import com.norvilia.loveyou.ui.imageview.CircleTextImageView;
import com.norvilia.loveyou.ui.listview.feature.ShadowFeature;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ReceiverAdapter extends BaseAdapter implements ShadowFeature.HeaderAware {

    /**
     * Maps each row position to a ListType whose type is 0 for a title, 1 for an app and 2 for a
     * group.
     */
    public SparseArray<ListType> items = new SparseArray<ListType>();
    /**
     * Starts empty, so nothing is selected until setSelection is called or a row is clicked.
     */
    private Receiver selection = new Receiver();
    private List<ThirdItem> thirdItems;
    private LayoutInflater inflater;
    private List<Group> groups;
    private View.OnClickListener itemClickListener;
    /**
     * Stays set for about 10 ms after a click so that rebinding group rows does not reload their
     * images.
     */
    private boolean suppressImages = false;
    /**
     * When true, a group click first clears every earlier choice, so clicking the chosen group
     * leaves it chosen.
     */
    private boolean singleSelect = false;

    public ReceiverAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        thirdItems = new ArrayList<ThirdItem>();
        // The codes 1, 2 and 4 match the type values that ShareController.share maps to WEIXIN,
        // WEIXIN_CIRCLE and QQ.
        thirdItems.add(new ThirdItem(1, R.drawable.ic_weixin_icon, AppResources.getString(R.string.share_receiver_weixin)));
        thirdItems.add(new ThirdItem(2, R.drawable.ic_weixin_circle_icon, AppResources.getString(R.string.share_receiver_weixin_circle)));
        thirdItems.add(new ThirdItem(4, R.drawable.ic_qq_icon, AppResources.getString(R.string.share_receiver_qq)));
    }

    private void buildItems() {
        // Rows are numbered from 0 in a fixed order, and the group title and groups appear only
        // when there are groups; for example, two groups give rows 0 to 6.
        items.clear();

        int position = 0;

        //三方
        items.put(position++, new ListType(0, AppResources.getString(R.string.share_receiver_title_third)));
        for (ThirdItem item : thirdItems) {
            items.put(position++, new ListType(1, item));
        }

        //群组
        if (groups != null && groups.size() > 0) {
            items.put(position++, new ListType(0, AppResources.getString(R.string.share_receiver_title_group)));
            for (Group group : groups) {
                items.put(position++, new ListType(2, group));
            }
        }
    }

    @Override
    public boolean isHeader(int position) {
        // Only row 0, the third-party title, is reported as a header; the group title is not.
        return position == 0;
    }

    @Override
    public int getCount() {
        return items.size();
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
    public int getItemViewType(int position) {
        return position < items.size() ? items.get(position).type : -1;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_receiver_title, parent, false);
                }
                String title = (String) items.get(position).data;
                ((TextView) convertView.findViewById(R.id.title_letter)).setText(title);
                ((TextView) convertView.findViewById(R.id.title_letter)).setCompoundDrawables(null, null, null, null);
                break;
            case 1: {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_share_receiver_view, parent, false);
                    holder = new ViewHolder(convertView);
                    // App rows always use the single-select icon, because choosing one app
                    // replaces any earlier choice.
                    holder.select.setImageResource(R.drawable.selector_ic_single_select);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                bindThirdItem(holder, position);
                break;
            }
            case 2: {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_share_receiver_view, parent, false);
                    holder = new ViewHolder(convertView);
                    // The icon is set only when the view is inflated, so changing singleSelect
                    // later affects only newly inflated views.
                    if (singleSelect) {
                        holder.select.setImageResource(R.drawable.selector_ic_single_select);
                    }
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                bindGroupItem(holder, position);
                break;
            }
        }

        return convertView;
    }

    public void setGroups(List<Group> ns) {
        // The third-party type carries over, and an earlier group stays chosen only if the new
        // list has a group with the same nonempty id.
        groups = ns;

        Receiver newSelection = new Receiver();
        newSelection.setThirdType(selection.getThirdType());

        HashSet<String> idSet = new HashSet<String>();
        if (selection.getGroup() != null) {
            for (Group group : selection.getGroupList()) {
                if (!StringUtils.isEmptyOrNull(group.getGroupId())) {
                    idSet.add("group" + group.getGroupId());
                }
            }
        }

        if (ns != null) {
            for (Group group : ns) {
                if (!StringUtils.isEmptyOrNull(group.getGroupId())) {
                    if (idSet.contains("group" + group.getGroupId())) {
                        // Adds the object from the new list, so later containGroup checks compare
                        // against the rows now shown. For example, old choices with ids 7 and 9
                        // checked against a new list holding only 9 keep just that group. Adding a
                        // group also resets the carried type to 0.
                        newSelection.addGroup(group);
                    }
                }
            }
        }

        selection = newSelection;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // The rows must be rebuilt before the base class asks the list to redraw, or getCount and
        // getView would read the old map.
        buildItems();
        super.notifyDataSetChanged();
    }

    public void bindThirdItem(ViewHolder holder, int position) {
        final ThirdItem item = (ThirdItem) items.get(position).data;
        holder.icon.setImageResource(item.iconRes);
        holder.name.setText(item.label);
        holder.select.setSelected(selection.containThird(item.thirdType));

        // The divider shows only when the next row is another item; it hides before a title (0)
        // and on the last row, where the lookup gives -1.
        int nextType = getItemViewType(position + 1);
        boolean hasNext = nextType != 0 && nextType != -1;
        holder.underline.setVisibility(hasNext ? View.VISIBLE : View.GONE);

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing an app clears any chosen groups, and clicking the chosen app again
                // leaves it selected.
                selection.setThirdType(item.thirdType);
                refreshWithoutImages();
                if (itemClickListener != null) {
                    itemClickListener.onClick(view);
                }
            }
        });
    }

    public void bindGroupItem(ViewHolder holder, int position) {
        final Group group = (Group) items.get(position).data;
        holder.icon.setUseCircle(false);
        // Group images load only when no click refresh is in progress.
        if (!suppressImages) {
            ImageLoader.getInstance().displayPlaceholder(holder.icon, ImageSize.SIZE_S, group.getGroupBackground(), R.drawable.ic_default_icon);
        }

        holder.name.setText(group.getGroupName());
        holder.select.setSelected(selection.containGroup(group));

        int nextType = getItemViewType(position + 1);
        boolean hasNext = nextType != 0 && nextType != -1;
        holder.underline.setVisibility(hasNext ? View.VISIBLE : View.GONE);

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (singleSelect) {
                    selection.clear();
                }
                // This toggles the group in or out; in single-select mode the earlier clear makes
                // it always an add.
                if (selection.containGroup(group)) {
                    selection.removeGroup(group);
                } else {
                    selection.addGroup(group);
                }
                refreshWithoutImages();
                if (itemClickListener != null) {
                    itemClickListener.onClick(view);
                }
            }
        });
    }

    public Receiver getSelection() {
        return selection;
    }

    public void setItemClickListener(View.OnClickListener l) {
        itemClickListener = l;
    }

    /**
     * A null argument is ignored, and the list is not redrawn here.
     */
    public void setSelection(Receiver selection) {
        if (selection != null) {
            this.selection = selection;
        }
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public void refreshWithoutImages() {
        // Calls the base notifyDataSetChanged directly so the row map is not rebuilt, since a
        // click changes only the selection.
        suppressImages = true;
        super.notifyDataSetChanged();
        // The reset is posted 10 ms later on the calling thread's looper, so the flag stays set
        // for the bind pass that the redraw triggers.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                suppressImages = false;
            }
        }, 10);
    }

    //内部类

    static class ViewHolder {
        /**
         * Caches a row's views so recycled item rows skip the findViewById lookups; the click
         * listener is attached to root.
         */
        CircleTextImageView icon;
        TextView name;
        WMImageView select;
        View underline;
        View root;

        public ViewHolder(View root) {
            this.root = root;
            icon = (CircleTextImageView) root.findViewById(R.id.share_icon);
            name = (TextView) root.findViewById(R.id.share_name);
            select = (WMImageView) root.findViewById(R.id.share_select);
            underline = root.findViewById(R.id.share_underline);
        }
    }

    static class ThirdItem {
        public String label;
        public int iconRes;
        public int thirdType;

        public ThirdItem(int thirdType, int iconRes, String label) {
            this.thirdType = thirdType;
            this.iconRes = iconRes;
            this.label = label;
        }
    }
}
