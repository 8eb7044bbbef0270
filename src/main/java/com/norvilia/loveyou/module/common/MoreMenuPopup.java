/*
 * A drop-down popup that lists menu rows, each with an icon, a title and a click handler. addItem
 * and addItemByResId only append to a list held by the popup. refresh() then hands that list to
 * the inner adapter, which draws one row per item and puts the item's listener on the whole row.
 * Rows added without a later refresh are not announced to the ListView.
 */
package com.norvilia.loveyou.module.common;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.ui.popup.ActivityPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class MoreMenuPopup extends ActivityPopupWindow {

    ListView listView;
    MenuAdapter adapter;
    /**
     * Null until the first addItem, so a refresh before any add shows zero rows.
     */
    List<MenuAdapter.MenuItem> items;

    public MoreMenuPopup(BaseActivity activity) {
        this(activity, R.layout.popup_more_menu);
    }

    public MoreMenuPopup(BaseActivity activity, int contentViewRes) {
        // Inflates the given layout with no parent and sizes the popup to wrap its content. The
        // layout must hold a ListView with id android.R.id.list, which setup looks up.
        super(LayoutInflater.from(activity).inflate(contentViewRes, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // setup calls getActivity() to build the adapter, so this call comes before it.
        attachActivity(activity);
        setup();
    }

    private void setup() {
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        listView = (ListView) getContentView().findViewById(android.R.id.list);
        adapter = new MenuAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    public void refresh() {
        // The adapter keeps this same list object and notifies its ListView; call refresh again
        // after adding rows so the view picks them up.
        adapter.setItems(items);
    }

    public void addItemByResId(@DrawableRes int iconRes, @StringRes int titleRes, View.OnClickListener listener) {
        // The title string is resolved through the attached activity, so one must be attached.
        addItem(iconRes, getActivity().getString(titleRes), listener);
    }

    public void addItem(@DrawableRes int iconRes, String title, View.OnClickListener listener) {
        if (items == null) {
            items = new ArrayList<>();
        }
        MenuAdapter.MenuItem item = new MenuAdapter.MenuItem();
        item.iconRes = iconRes;
        item.title = title;
        item.listener = listener;
        items.add(item);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
    }

    static class MenuAdapter extends BaseAdapter {

        List<MenuItem> items;
        LayoutInflater inflater;

        public MenuAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public void setItems(List<MenuItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list, as before the first refresh with items, counts as zero rows.
            return items == null ? 0 : items.size();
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
            // A recycled row is reused as is; only its icon, title and listener are rebound below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_menu_more_item, parent, false);
            }
            MenuItem item = items.get(position);
            TextView titleTv = (TextView) convertView.findViewById(R.id.name);
            WMImageView imageView = (WMImageView) convertView.findViewById(R.id.icon);
            imageView.setImageResource(item.iconRes);
            titleTv.setText(item.title);
            // The click goes on the whole row, not just the icon; a null listener leaves the row
            // with no click handler.
            convertView.setOnClickListener(item.listener);
            return convertView;
        }

        public static class MenuItem {
            public int iconRes;
            public String title;
            public View.OnClickListener listener;
        }
    }

}
