/*
 * Flattens a list of letter groups of country codes into the rows of a list with a letter index,
 * and returns the tapped code to the calling screen. setCountries stores the groups and calls
 * notifyDataSetChanged. That rebuilds itemList, a map from row position to a typed row, and the
 * letter-to-row index in LetterIndexAdapter, before the list is told to redraw. getView then picks
 * a header or country layout from each row's type. A tap on a country row saves its code to
 * UserSession and ends the screen with RESULT_OK.
 */
package com.norvilia.loveyou.module.login.country;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.model.LetCountryCode;
import com.norvilia.loveyou.model.WMCountryCode;
import com.norvilia.loveyou.module.app.base.ListType;
import com.norvilia.loveyou.module.login.CountryCodeActivity;
import com.norvilia.loveyou.ui.listview.feature.ShadowFeature;
import com.norvilia.loveyou.utils.ScreenUtils;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.List;

public class CountryCodeAdapter extends LetterIndexAdapter implements ShadowFeature.HeaderAware {

    private static String TAG = CountryCodeAdapter.class.getSimpleName();


    private Context context;

    private LayoutInflater inflater;

    /**
     * Grouped input as last passed to setCountries; each group gives its letter and its
     * countryCodesList. It may be null, which yields an empty list.
     */
    private List<LetCountryCode> countries;

    /**
     * Keyed by row position from 0 to getCount() - 1 with no gaps, so get(position) is never null
     * for a valid position. Type 0 rows hold the group letter as a String; type 1 rows hold a
     * WMCountryCode.
     */
    public SparseArray<ListType> itemList = new SparseArray<>();


    /**
     * The context is used for inflating and by the row click handler, which casts it to
     * CountryCodeActivity. Passing any other Activity makes a tap throw ClassCastException.
     */
    public CountryCodeAdapter(Activity context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

    }


    /**
     * Only called for type 1 rows, so the cast of the row data to WMCountryCode holds. The name
     * and the code (passed through StringUtils.addPlusPrefix) go into the views kept in the
     * holder.
     */
    private void bindContent(ViewHolder holder, int position) {

        final WMCountryCode country = (WMCountryCode) itemList.get(position).data;

        holder.nameView.setText(country.getNationalName());
        holder.regionView.setText(StringUtils.addPlusPrefix(country.getCode()));

        // A new listener is set on every bind, so a recycled row view always acts on the country
        // it now shows, not the one it first showed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserSession.setCountry(country.getCode());
                ((CountryCodeActivity) context).setResult(Activity.RESULT_OK);
                ((CountryCodeActivity) context).finish();
            }
        });
    }

    /**
     * Rows come out in input order, one header per group followed by one row per code. With groups
     * A (2 codes) and B (1 code): row 0 is header A, rows 1 and 2 are A's codes, row 3 is header
     * B, row 4 is B's code, so getCount() is 5.
     */
    private void rebuildItems() {

        itemList.clear();

        // A null or empty list still resets the letter index, so no section keeps a position from
        // the previous data.
        if (countries == null || countries.size() == 0) {
            updateSectionIndex(0, countries);
            return;
        }

        int rowsCount = 0;

        // The index is built from the same start row, 0, and the same group sizes as the loop
        // below, so each letter maps to the row of its own header.
        updateSectionIndex(0, countries);

        for (int i = 0; i < countries.size(); i++) {
            itemList.put(rowsCount, new ListType(0, countries.get(i).letter));
            rowsCount++;
            for (int j = 0; j < countries.get(i).countryCodesList.size(); j++) {
                itemList.put(rowsCount, new ListType(1, countries.get(i).countryCodesList.get(j)));
                rowsCount++;
            }
        }

    }

    public void setCountries(List<LetCountryCode> countries) {
        this.countries = countries;
        notifyDataSetChanged();
    }


    /**
     * Only the first row counts as a header, whatever its type.
     */
    @Override
    public boolean isHeader(int position) {

        return position == 0;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    /**
     * Returns no row data; callers must read itemList for it.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * The type stored in the row, 0 or 1, matching the two view types that getViewTypeCount
     * declares.
     */
    @Override
    public int getItemViewType(int position) {
        return itemList.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                // Header rows keep no holder; the letter TextView is looked up again on each bind.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_contacts_title, parent, false);
                }

                String letter = (String) itemList.get(position).data;
                TextView letterView = (TextView) convertView.findViewById(R.id.title_letter);
                letterView.setText(letter);
                break;
            case 1:
                ViewHolder holder;
                // Setup runs once per new view: the unused contact widgets are hidden, the region
                // view is shown, and the row is fixed at 50 dp tall. A recycled view already
                // carries its holder in the tag.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_contacts_view, parent, false);
                    holder = new ViewHolder();
                    convertView.findViewById(R.id.contacts_icon).setVisibility(View.GONE);
                    convertView.findViewById(R.id.contacts_mobile).setVisibility(View.GONE);
                    convertView.findViewById(R.id.contacts_button).setVisibility(View.GONE);
                    holder.regionView = (TextView) convertView.findViewById(R.id.contacts_region);
                    holder.regionView.setVisibility(View.VISIBLE);
                    holder.nameView = (TextView) convertView.findViewById(R.id.contacts_name);
                    holder.itemView = convertView;
                    holder.itemView.getLayoutParams().height = ScreenUtils.dpToPx(50.0f);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                bindContent(holder, position);
                break;
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Rows are rebuilt before super notifies observers, so getCount and getView already see the
     * new data when the list redraws.
     */
    @Override
    public void notifyDataSetChanged() {
        rebuildItems();
        super.notifyDataSetChanged();
    }

    static class ViewHolder {
        public View itemView;
        public TextView nameView;
        public TextView regionView;
    }

}
