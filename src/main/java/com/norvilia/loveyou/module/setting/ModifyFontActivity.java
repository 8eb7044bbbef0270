/*
 * Shows a two-entry font list and lets the user choose the app's system font. FontAdapter maps
 * each row position to an asset path in fontPaths, where the empty path stands for the platform
 * default typeface. Each name is drawn in its own typeface, and asset fonts are loaded once into
 * typefaceCache. A row gets a trailing drawable when its path equals
 * UserSession.getSystemFontName(). Tapping a row reports an analytics event, stores the path with
 * UserSession.setSystemFont and redraws the list.
 */
package com.norvilia.loveyou.module.setting;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvilia.loveyou.ui.listview.feature.PullRefreshFeature;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventBuilder;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.common.FontUtils;
import com.norvilia.loveyou.ui.listview.WMFeatureListView;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.HashMap;

public class ModifyFontActivity extends BaseBarActivity {
    WMFeatureListView fontList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_modify_font);
        setViewsVisible(new Integer[]{R.id.action_back});
        setActionTitle("选择字体");
        fontList = findView(android.R.id.list);
        fontList.addFeature(new PullRefreshFeature(this));
        fontList.setAdapter(new FontAdapter(this));
    }

    /**
     * Holds no selection state of its own: the selected row is read from UserSession each time a
     * row is bound.
     */
    static class FontAdapter extends BaseAdapter {
        Context context;

        LayoutInflater inflater;

        /**
         * Keyed by asset path. Only non-empty paths are added, so Typeface.createFromAsset runs at
         * most once per path for each adapter instance.
         */
        HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

        /**
         * The row position indexes this array and also fixes getCount at two. The empty entry is
         * rendered with Typeface.DEFAULT.
         */
        String[] fontPaths = new String[]{"", "fonts/hkyt_w3.ttf"};

        FontAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return fontPaths.length;
        }

        @Override
        public Object getItem(int position) {
            // Rows are identified only by position, so callers get no item object from the
            // adapter.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are recycled, so every branch below sets typeface, text, colour and compound
            // drawables explicitly, which keeps a reused row from keeping the previous row's
            // marker.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_setting_font, parent, false);
            }
            final TextView nameView = (TextView) convertView.findViewById(R.id.font_name);
            if (!StringUtils.isEmptyOrNull(fontPaths[position])) {
                if (typefaceCache.get(fontPaths[position]) == null) {
                    typefaceCache.put(fontPaths[position], Typeface.createFromAsset(context.getAssets(), fontPaths[position]));
                }
                nameView.setTypeface(typefaceCache.get(fontPaths[position]));
            } else {
                nameView.setTypeface(Typeface.DEFAULT);
            }

            // For the selected row, the name is shown plain only when getSystemFont() also equals
            // the path. Otherwise the suffix is added, which says the change takes effect after
            // the app restarts.
            if (fontPaths[position].equals(UserSession.getSystemFontName())) {
                if (UserSession.getSystemFont().equals(fontPaths[position])) {
                    nameView.setText(FontUtils.getFontName(fontPaths[position]));
                } else {
                    nameView.setText(FontUtils.getFontName(fontPaths[position]) + "  （重启应用后生效）");
                }

                nameView.setTextColor(context.getResources().getColor(R.color.app_black));
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_yellow_right);
                // setCompoundDrawables uses the drawable's own bounds, so without setBounds the
                // drawable would have zero size and not appear.
                drawable.setBounds(0, 0, drawable
                        .getIntrinsicWidth(), drawable
                        .getIntrinsicHeight());
                nameView.setCompoundDrawablePadding(4);
                nameView.setCompoundDrawables(null, null, drawable, null);
            } else {
                nameView.setText(FontUtils.getFontName(fontPaths[position]));
                nameView.setTextColor(context.getResources().getColor(R.color.app_black));
                nameView.setCompoundDrawables(null, null, null, null);

            }
            // A new listener is attached at every bind so that it captures this bind's position
            // rather than one from a recycled row.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBuilder.create("SETTING_SELECT_FONT2").put("font", FontUtils.getFontName(fontPaths[position])).report();
                    UserSession.setSystemFont(fontPaths[position]);
                    // Rebinds all rows, which moves the marker to the newly chosen path and
                    // re-evaluates the restart note.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
