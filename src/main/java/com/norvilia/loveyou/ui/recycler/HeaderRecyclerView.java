/*
 * RecyclerView that, when setAdapter is called, wraps the adapter in a HeaderFooterAdapter if any
 * header or footer views are held, and otherwise installs it as is. getAdapter returns whatever
 * was installed, so once wrapped it is the HeaderFooterAdapter, not the adapter the caller passed.
 * Whether to wrap is decided only at setAdapter time.
 */
package com.norvilia.loveyou.ui.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.norvilia.loveyou.ui.recycler.headerfooter.HeaderFooterAdapter;

import java.util.ArrayList;

public class HeaderRecyclerView<T> extends RecyclerView {

    private RecyclerView.Adapter wrappedAdapter;

    private ArrayList<View> headerViews = new ArrayList<View>();
    private ArrayList<View> footerViews = new ArrayList<View>();

    public HeaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Adapter getAdapter() {
        return wrappedAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (headerViews.isEmpty() && footerViews.isEmpty()) {
            super.setAdapter(adapter);
        } else {
            HeaderFooterAdapter hfa = new HeaderFooterAdapter(headerViews, footerViews, adapter);
            super.setAdapter(hfa);
            // Reassigned so that wrappedAdapter, and therefore getAdapter, holds the wrapper.
            adapter = hfa;
        }
        wrappedAdapter = adapter;
    }


}
