/*
 * Contract for a view that inflates its layout in onViewCreate and fills it with the item data for
 * a list position in onBindView.
 */
package com.norvilia.loveyou.module.group.zone.adapter.groupmodel.factory;

import android.view.LayoutInflater;

public interface ItemBinder<T> {
    public void onViewCreate(LayoutInflater inflater);
    public void onBindView(int position, T itemData);
}
