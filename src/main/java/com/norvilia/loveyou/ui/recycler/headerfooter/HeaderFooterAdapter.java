/*
 * Wraps another RecyclerView adapter and shows fixed header views first, then the inner adapter's
 * items, then fixed footer views. Each position is classed by subtracting the header count and
 * then the inner item count. Headers and footers get view types from two reserved bands, and
 * onCreateViewHolder turns those types back into list indexes. All other types, and all binding,
 * go to the inner adapter. Change events from the inner adapter are announced again with their
 * positions shifted by the header count.
 */
package com.norvilia.loveyou.ui.recycler.headerfooter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class HeaderFooterAdapter extends RecyclerView.Adapter {

    /**
     * Shared empty list that stands in for a null header or footer list, so the counts read 0 and
     * later code needs no null checks.
     */
    static final ArrayList<View> EMPTY_VIEWS = new ArrayList<View>();

    /**
     * Header view types run from headerTypeBase up to footerTypeBase - 1, and footer types run
     * from footerTypeBase up. The inner adapter's own view types must stay below headerTypeBase,
     * or onCreateViewHolder sends them to the header or footer lists.
     */
    public int headerTypeBase = 50000;
    public int footerTypeBase = 500000;

    private ArrayList<View> headers;
    private ArrayList<View> footers;
    private RecyclerView.Adapter innerAdapter;

    public HeaderFooterAdapter(final ArrayList<View> headers, final ArrayList<View> footers, final RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
        if (headers == null) {
            this.headers = EMPTY_VIEWS;
        } else {
            this.headers = headers;
        }
        if(footers == null){
            this.footers = EMPTY_VIEWS;
        } else {
            this.footers = footers;
        }
        // Changes the inner adapter announces are passed on, shifted past the headers.
        if (adapter != null) {
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // A move is announced again as a full refresh rather than as a shifted move.
                    notifyDataSetChanged();
                }
            });
        }
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }

    @Override
    public int getItemCount() {
        // Example: 2 headers, 1 footer and 3 inner items give 6 rows; with no inner adapter, only
        // the 3 fixed views count.
        return innerAdapter != null ? getHeaderCount() + getFooterCount() + innerAdapter.getItemCount() : getHeaderCount() + getFooterCount();
    }


    @Override
    public long getItemId(final int position) {
        final int numHeaders = getHeaderCount();
        if (innerAdapter != null && position >= numHeaders) {
            final int adjPosition = position - numHeaders;
            int adapterCount = innerAdapter.getItemCount();
            if (adjPosition < adapterCount) {
                return innerAdapter.getItemId(adjPosition);
            }
        }
        // Headers, footers and positions past the inner items all get -1, RecyclerView's NO_ID.
        return -1;
    }

    @Override
    public int getItemViewType(final int position) {
        final int numHeaders = getHeaderCount();
        int viewType;
        if (position < numHeaders) {
            viewType = headerTypeBase + position;
        } else {
            final int adjPosition = position - numHeaders;
            // As in getItemCount, a missing inner adapter counts as empty, so every position past
            // the headers is then a footer.
            int adapterCount = innerAdapter != null ? innerAdapter.getItemCount() : 0;
            if (adjPosition < adapterCount) {
                viewType = innerAdapter.getItemViewType(adjPosition);
            } else {
                // Example with 2 headers, 3 inner items and 1 footer: position 1 gives 50001.
                // Position 4 maps to inner position 2 and takes its type. Position 5 gives
                // adjPosition 3, so 3 - 3 + 500000 = 500000, the first footer.
                viewType = adjPosition - adapterCount + footerTypeBase;
            }
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final int numHeaders = getHeaderCount();
        // Header and footer holders are left untouched because their view is the fixed one passed
        // in; only inner positions are bound, at the shifted index.
        if (position >= numHeaders) {
            final int adjPosition = position - numHeaders;
            if (innerAdapter != null && adjPosition < innerAdapter.getItemCount()) {
                //noinspection unchecked
                innerAdapter.onBindViewHolder(holder, adjPosition);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Reverses getItemViewType: type 50001 becomes headers.get(1), and type 500000 becomes
        // footers.get(0).
        if (viewType >= headerTypeBase && viewType < footerTypeBase) {
            return new HeaderFooterViewHolder(headers.get(viewType - headerTypeBase));
        } else if (viewType >= footerTypeBase) {
            return new HeaderFooterViewHolder(footers.get(viewType - footerTypeBase));
        } else {
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * Holder that only wraps a header or footer view and carries no data of its own.
     */
    private static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {

        public HeaderFooterViewHolder(final View itemView) {
            super(itemView);
        }
    }
}
