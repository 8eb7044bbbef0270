/*
 * Pager adapter with one GIF logo per entry of CardTypeLogos.logoResIds, so the page position
 * indexes that array directly. Each created page is added to the container and cached in views by
 * position. The public context field must be assigned before paging starts, because it is used for
 * inflation.
 */
package com.norvilia.loveyou.module.im.input.card;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvilia.loveyou.R;
import pl.droidsonroids.gif.GifImageView;
import com.norvilia.loveyou.ui.viewpager.BasePageAdapter;

public class CardTypeAdapter extends BasePageAdapter {

    public Context context;

    SparseArray<View> views = new SparseArray<>();

    public View createPage(ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_card_type_logo, container, false);
        GifImageView imageView = (GifImageView) view.findViewById(R.id.gifview);
        imageView.setImageResource(CardTypeLogos.logoResIds[position]);
        // -1, -1 are MATCH_PARENT for width and height, so each logo page fills the pager.
        container.addView(view, -1, -1);
        views.put(position, view);
        return view;
    }

    @Override
    public int getCount() {
        return CardTypeLogos.logoResIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        return createPage(container, position);
    }
}
