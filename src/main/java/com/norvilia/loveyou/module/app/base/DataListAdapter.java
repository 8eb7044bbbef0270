/*
 * Base adapter that prepares new item lists off the main thread and tracks which data each
 * recycled row view shows. setItems and requestRefresh go through refreshAsync. It copies the
 * list, runs prepareData in the background and applies only the newest result, using a generation
 * counter. getView creates rows, fires onItemBound once per position per data change, records a
 * key per view from getViewKey and then calls bindView. destroy stops all of it.
 */
package com.norvilia.loveyou.module.app.base;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvilia.loveyou.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public abstract class DataListAdapter<T> extends BaseAdapter {
    private Context context;
    private List<T> items;
    private ItemCountListener listener;
    /**
     * View key per convertView, indexed by the view's hashCode; isShowing reads it to tell whether
     * a recycled view still shows the same item.
     */
    private SparseArray<String> viewKeys=new SparseArray<>();
    /**
     * Set by requestRefresh and cleared by notifyDataSetChanged. While set, isSameList reverses
     * its answer, both for empty or null lists and for equal lists.
     */
    private boolean pendingRefresh=false;
    private boolean refreshing=false;
    private HashSet<Integer> boundPositions=new HashSet<>();
    private boolean callbackEnabled=true;
    private boolean destroyed=false;
    private int refreshGeneration=0;

    private SafeHandler handler=new SafeHandler();

    public DataListAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }


    public abstract View createView(int position, ViewGroup parent);

    protected String keyOf(Object object){
        return String.valueOf(object);
    }

    /**
     * The default switches the callback off for good after its first call. An override that skips
     * super keeps it on, and each position then gets one call until the next notifyDataSetChanged.
     */
    public void onItemBound(int position){
        callbackEnabled=false;
    }

    public void setOnCountChangedListener(ItemCountListener listener){
        this.listener = listener;
    }


    public boolean skipAsyncLoad(List<T> list){
        return false;
    }

    protected void prepareData(List<T> list){}

    public final void setItems(List<T> items){
        setItems(items,false);
    }

    /**
     * force skips the isSameList check, so an identical list is still reloaded and prepareData
     * runs again.
     */
    public final void setItems(List<T> items,boolean force){
        if(force || !isSameList(this.items,items)){
            refreshAsync(items);
        }
    }

    public void requestRefresh(){
        pendingRefresh=true;
        refreshAsync(items);
    }

    private void refreshAsync(final List<T> newItems){
        if(destroyed)return;
        // Each refresh takes a new generation. If refresh 3 finishes after refresh 4 started,
        // notifyChanged sees 3 != 4 and drops it.
        final int generation=++refreshGeneration;
        if(!skipAsyncLoad(newItems)){
            new AsyncTask<Void,Void,List<T>>(){
                @Override
                protected List<T> doInBackground(Void... voids) {
                    if(destroyed){
                        return null;
                    }
                    // prepareData works on a copy, so the list passed to setItems is never
                    // modified. The copy replaces items on the main thread, together with the
                    // notice: a list laid out before that keeps the rows it was told of.
                    List<T> currentList=new ArrayList<>();
                    if(newItems!=null){
                        currentList.addAll(newItems);
                    }
                    prepareData(currentList);
                    return currentList;
                }

                @Override
                public void onPostExecute(List<T> list) {
                     notifyChanged(list);
                }

                public void notifyChanged(List<T> list){
                    if(destroyed || generation!=refreshGeneration){
                        return;
                    }
                    items=list;
                    notifyDataSetChanged();
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            // When skipAsyncLoad says so, the list is applied at once on this thread, without a
            // copy and without prepareData.
            items=newItems;
            notifyDataSetChanged();
        }
    }

    public abstract boolean isViewShowing(int position,View convertView);

    protected boolean isShowing(Object itemData,View convertView){
        String key = viewKeys.get(convertView.hashCode());
        boolean showing=!StringUtils.isEmptyOrNull(key) && itemData!=null && key.equals(keyOf(itemData));
        return showing;
    }

    public abstract void bindView(int position,View convertView);

    public boolean isSameItem(@NonNull T item1,@NonNull T item2){
        return item1.toString().equals(item2.toString());
    }

    /**
     * With either list null or empty the result is just pendingRefresh. Lists of equal size
     * compare item by item with isSameItem, and differing sizes always count as different.
     */
    public boolean isSameList(List<T> list1,List<T> list2){
        if(list1==null || list1.isEmpty() || list2==null || list2.isEmpty()){
            return pendingRefresh;
        }
        if(list1.size()==list2.size()){
            for (int i = 0; i < list1.size(); i++) {
                if(!isSameItem(list1.get(i),list2.get(i))){
                    return false;
                }
            }
            return !pendingRefresh;
        }
        return false;
    }

    public abstract String getViewKey(int position,View convertView);

    public List<T> getItems() {
        return items;
    }

    /**
     * While refreshing is set, getView treats every view as showing, so no view key is rewritten
     * until the posted runnable clears it.
     */
    public void markRefreshing(){
        refreshing=true;
        notifyDataSetChanged();
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshing=false;
            }
        });
    }

    public void destroy(){
        this.destroyed=true;
        if(viewKeys!=null)viewKeys.clear();
        if(boundPositions!=null)boundPositions.clear();
        if(handler!=null)handler.clearAll();
        listener=null;
    }

    public boolean isDestroyed() {
        return destroyed;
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
    public final View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView=createView(position,parent);
        }
        if(destroyed){
            return convertView;
        }
        if(callbackEnabled && !boundPositions.contains(position)){
            onItemBound(position);
            if(callbackEnabled){
                boundPositions.add(position);
            }
        }

        // A view that already shows this item keeps its key. Otherwise the key from getViewKey is
        // stored, or removed when empty.
        boolean showing= refreshing || isViewShowing(position,convertView);
        if(!showing){
            String key=getViewKey(position,convertView);
            if(!StringUtils.isEmptyOrNull(key)){
                viewKeys.put(convertView.hashCode(),key);
            }else{
                viewKeys.remove(convertView.hashCode());
            }
        }
        bindView(position,convertView);
        return convertView;
    }

    @Override
    public boolean isEmpty() {
        return items==null || items.isEmpty();
    }

    @Override
    public void notifyDataSetChanged() {
        if(destroyed){
            return;
        }
        // Cleared so onItemBound fires again for positions laid out after this change.
        boundPositions.clear();
        super.notifyDataSetChanged();
        // The count is read 20 ms later on the handler; destroy cancels a pending read by clearing
        // the handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(listener!=null){
                    listener.onCountChanged(getCount());
                }
            }
        },20);
        pendingRefresh=false;
    }


    public interface ItemCountListener{
        void onCountChanged(int count);
    }
}
