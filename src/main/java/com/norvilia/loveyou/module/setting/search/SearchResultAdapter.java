/*
 * Binds search results to list rows, each with an avatar, a title, a subtitle and an action
 * button. setItems copies a result list together with a mode. The mode decides both the button
 * label for each item type and whether the group icon is shown. A button tap hides the search
 * input's keyboard and passes the mode and the row's item to the ActionListener.
 */
package com.norvilia.loveyou.module.setting.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.common.WMTextView;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageOptions;
import com.norvilia.loveyou.module.setting.adapter.model.SearchItem;
import com.norvilia.loveyou.utils.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
  private Context context;
  private LayoutInflater inflater;
  private List<SearchItem> items;
  private EditText searchInput;
  /**
   * The kind of result, set together with the items; getView handles the values 1 and 2.
   */
  private int mode;

  public SearchResultAdapter(final Context context, EditText input) {
    this.context = context;
    this.searchInput = input;
    this.inflater = LayoutInflater.from(this.context);
  }

  private ActionListener listener;

  public void setActionListener(ActionListener listener) {
    this.listener = listener;
  }

  /**
   * Null leaves the current items and mode untouched; otherwise the list is copied into the
   * adapter's own list, so later changes to the caller's list do not show.
   */
  public void setItems(List<SearchItem> newItems, int mode) {
    if (newItems != null) {
      if (items == null) {
        items = new ArrayList<>();
      }
      items.clear();
      items.addAll(newItems);
      this.mode = mode;
      notifyDataSetChanged();
    }
  }

  @Override
  public int getCount() {
    // Before the first non-null setItems there is no list, so no rows are shown.
    return items == null ? 0 : items.size();
  }

  @Override
  public Object getItem(int i) {
    // getView reaches rows by position through items, not through this method.
    return null;
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  public class ViewHolder {
    public WMImageView avatar;
    public WMImageView groupIcon;
    public TextView title;
    public TextView subtitle;
    public WMTextView button;
  }

  @Override
  public View getView(final int position, View view, ViewGroup viewGroup) {
    ViewHolder holder;
    // Inflates and looks up child views once per row view; recycled views reuse the holder stored
    // in their tag.
    if (view == null) {
      holder = new ViewHolder();
      view = inflater.inflate(R.layout.item_search_result, null);
      holder.avatar = (WMImageView) view.findViewById(R.id.avatar);
      holder.groupIcon = (WMImageView) view.findViewById(R.id.group_icon);
      // Title and subtitle are cast to WMTextView but kept as TextView fields, since only setText
      // is used on them.
      holder.title = (WMTextView) view.findViewById(R.id.title);
      holder.subtitle = (WMTextView) view.findViewById(R.id.subtitle);
      holder.button = (WMTextView) view.findViewById(R.id.button);
      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }
    final SearchItem item = items.get(position);
    ImageOptions options = new ImageOptions();
    options.ofUrl(item.avatar).ofDefaultImage(R.drawable.ic_default_icon);
    ImageLoader.getInstance().display(holder.avatar, options);
    holder.title.setText(item.name);
    holder.subtitle.setText(item.subtitle);
    // Re-enabled on every bind, because a recycled row may still carry the disabled state of a
    // full group.
    holder.button.setEnabled(true);

    if (mode == 1) {
      // In mode 1, type 1 offers add and any other type offers watch.
      holder.button.setText(item.type == 1 ? R.string.add : R.string.watch);
      holder.groupIcon.setVisibility(View.GONE);
    } else if (mode == 2) {
      // Type 1 means join, and type 3 means full with the button disabled. Every other type
      // shows watch.
      if (item.type == 1) {
        holder.button.setText(R.string.join);
      } else if (item.type == 3) {
        holder.button.setText(R.string.full);
        holder.button.setEnabled(false);
      } else {
        holder.button.setText(R.string.watch);
      }
      holder.groupIcon.setVisibility(View.VISIBLE);
    }
    // A new listener on every bind ties the click to this row's item rather than to the item the
    // recycled view showed before.
    holder.button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With no listener set, the tap does nothing, not even hiding the keyboard.
        if (listener != null) {
          KeyboardUtil.hideKeyboard(searchInput);
          // Passes the adapter's mode, not the item's type, as the first argument.
          listener.onAction(mode, item);
        }
      }
    });
    return view;
  }

  public interface ActionListener {

    /**
     * type receives the adapter's mode as given to setItems.
     */
    void onAction(int type, SearchItem searchItem);
  }
}
