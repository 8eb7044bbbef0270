package com.norvilia.loveyou.module.app.base;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

/** The rows a shown list asks for while new items are prepared in the background. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataListAdapterTest {

    /** A row per item; the item is its view type, and a row only ever shows items of its own type. */
    private static class TypedAdapter extends DataListAdapter<Integer> {
        TypedAdapter() { super(RuntimeEnvironment.getApplication()); }
        @Override public int getCount() { return getItems() == null ? 0 : getItems().size(); }
        @Override public int getViewTypeCount() { return 2; }
        @Override public int getItemViewType(int position) { return getItems().get(position); }
        @Override public View createView(int position, ViewGroup parent) {
            TextView row = new TextView(getContext());
            row.setTag(getItemViewType(position));
            return row;
        }
        @Override public boolean isViewShowing(int position, View convertView) { return false; }
        @Override public String getViewKey(int position, View convertView) { return null; }
        @Override public void bindView(int position, View convertView) {
            assertEquals("row type at " + position, convertView.getTag(), getItems().get(position));
        }
    }

    private static void layOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    // A shown list laid out again before the new items are ready keeps the rows it has; once they are, each row
    // gets a view of its own type (a time-limited node that takes a plain node's place in the timeline).
    @Test
    public void newItemsReachTheListOnlyWithTheirNotice() throws Exception {
        TypedAdapter adapter = new TypedAdapter();
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        list.setAdapter(adapter);
        adapter.setItems(Arrays.asList(0, 1), true);
        for (int i = 0; i < 100 && list.getCount() == 0; i++) { Thread.sleep(5); ShadowLooper.idleMainLooper(); }
        layOut(list);
        adapter.setItems(Arrays.asList(1, 0), true);
        list.requestLayout();
        layOut(list);
        for (int i = 0; i < 20; i++) { Thread.sleep(5); ShadowLooper.idleMainLooper(); }
        layOut(list);
        assertEquals(Arrays.asList(1, 0), Arrays.asList(list.getChildAt(0).getTag(), list.getChildAt(1).getTag()));
    }

    // Two lists set in quick succession: the first one's slower preparation does not replace the second.
    @Test
    public void theLatestItemsStayWhenAnEarlierPreparationEndsLast() throws Exception {
        TypedAdapter adapter = new TypedAdapter() {
            @Override protected void prepareData(List<Integer> list) {
                try { if (list.get(0) == 0) Thread.sleep(100); } catch (InterruptedException e) { }
            }
        };
        adapter.setItems(Arrays.asList(0), true);
        adapter.setItems(Arrays.asList(1), true);
        for (int i = 0; i < 60; i++) { Thread.sleep(5); ShadowLooper.idleMainLooper(); }
        assertEquals(Arrays.asList(1), adapter.getItems());
    }
}
