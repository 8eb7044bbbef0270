/*
 * Lets the user pick share recipients from joined groups and returns the choice to the launcher as
 * a Receiver through setResult. start opens it for result from an Activity or a Fragment. A static
 * launching flag, cleared in onDestroy, blocks further launches while one is open. In selfOnly
 * mode the adapter is single-select and a "仅自己" menu returns an empty Receiver. Otherwise a
 * counted done button returns the multi-selection. Clicking an item whose selection has a
 * third-party type returns at once in either mode.
 */
package com.norvilia.loveyou.module.share;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dalriria.dblib.android.Group;
import com.norvilia.loveyou.ui.listview.feature.PullRefreshFeature;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.cache.GroupCache;
import com.norvilia.loveyou.module.app.base.LifecycleAsyncTask;
import com.norvilia.loveyou.module.share.adapter.Receiver;
import com.norvilia.loveyou.module.share.adapter.ReceiverAdapter;
import com.norvilia.loveyou.ui.listview.PinnedSectionListView;
import com.norvilia.loveyou.utils.EmptyLayoutUtil;
import com.norvilia.loveyou.utils.ViewRecycler;

import java.util.List;

public class ShareReceiverActivity extends BaseBarActivity {

    /**
     * Static, so it is shared across all callers. start sets it and onDestroy clears it.
     */
    private static boolean launching = false;

    private PinnedSectionListView listView;
    private ReceiverAdapter adapter;
    private boolean selfOnly;
    private TextView doneView;

    /**
     * A source that is neither an Activity nor a Fragment does nothing and leaves the flag unset.
     * selfOnly travels under the "type" extra key that onCreate reads.
     */
    public static void start(Object source, int reqCode, Receiver receiver, boolean selfOnly) {

        if(launching){
            return;
        }

        if(source instanceof Activity){
            launching = true;
            Activity activity = (Activity)source;
            Intent intent = new Intent(activity, ShareReceiverActivity.class);

            intent.putExtra("receiver", receiver);
            intent.putExtra("type", selfOnly);

            activity.startActivityForResult(intent, reqCode);
            ViewRecycler.recycle(activity);
        }
        if(source instanceof Fragment){
            launching = true;
            Fragment fragment = (Fragment)source;
            Intent intent = new Intent(fragment.getActivity(), ShareReceiverActivity.class);

            intent.putExtra("receiver", receiver);
            intent.putExtra("type", selfOnly);

            fragment.startActivityForResult(intent, reqCode);
            ViewRecycler.recycle(fragment.getActivity());
        }
    }

    @Override
    public boolean bypassesLock(final int screen) {
        return screen == 2;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ViewRecycler.recycleOnExit(this);
    }

    /**
     * Acts only in multi-select mode. For example, three selections show "完成(3)" and zero hides
     * the button. In selfOnly mode the button stays as onCreate set it.
     */
    private void updateDoneButton(){

        if(!selfOnly){
            Receiver data = adapter.getSelection();
            if(data.getSize() > 0){
                doneView.setText("完成("+data.getSize() + ")");
                doneView.setVisibility(View.VISIBLE);
            }
            else{
                doneView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the loading state, then reads the joined groups from GroupCache on the thread pool. On
     * success it fills the adapter, switches the empty view to its empty state, and refreshes the
     * done button so a preselected receiver shows its count.
     */
    private void loadGroups() {

        EmptyLayoutUtil.showLoading(listView.getEmptyView());

        new LifecycleAsyncTask<Void, List<com.dalriria.dblib.android.Group>>(this) {

            @Override
            public  List<com.dalriria.dblib.android.Group> runInBackground(Void... params) {
                return GroupCache.getInstance(getBaseActivity()).listJoinedGroups();
            }

            @Override
            public void onSuccess(List<com.dalriria.dblib.android.Group> result) {

                adapter.setGroups(result);

                EmptyLayoutUtil.showEmpty(listView.getEmptyView());

                updateDoneButton();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onDestroy() {
        // Clearing the flag lets a later start call launch the screen again.
        launching = false;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receivers_view);
        setTitle(getString(R.string.title_receiver));
        setViewsVisible(R.id.action_close);

        onFlagChanged(true);

        doneView = findTextView(R.id.action_text_menu);

        Receiver receiver = (Receiver)getIntent().getSerializableExtra("receiver");
        selfOnly = getIntent().getBooleanExtra("type", false);

        listView = findView(android.R.id.list);
        listView.addFeature(new PullRefreshFeature(this));
        listView.setShadowVisible(false);
        listView.setEmptyView(findViewById(R.id.loading_layout));

        adapter = new ReceiverAdapter(this);
        // The incoming receiver is applied as the initial selection.
        adapter.setSelection(receiver);
        adapter.setSingleSelect(selfOnly);

        listView.setAdapter(adapter);

        // All three result paths below finish through onBackPressed, so recycleOnExit runs for
        // each of them too.
        if(selfOnly){
            doneView.setVisibility(View.VISIBLE);
            setMenuTextWithClick("仅自己", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("receiver", new Receiver());
                    setResult(Activity.RESULT_OK, intent);
                    onBackPressed();
                }
            });
        }
        else{
            doneView.setVisibility(View.GONE);
            doneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("receiver", adapter.getSelection());
                    setResult(Activity.RESULT_OK, intent);
                    onBackPressed();
                }
            });
        }

        adapter.setItemClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In selfOnly mode, or when the selection has a third-party type, the selection
                // returns immediately. Otherwise only the done button's count is updated.
                if(selfOnly
                        || adapter.getSelection().getThirdType() != 0){
                    Intent intent = new Intent();
                    intent.putExtra("receiver", adapter.getSelection());
                    setResult(Activity.RESULT_OK, intent);
                    onBackPressed();
                }
                else{
                    updateDoneButton();
                }
            }
        });

        loadGroups();
    }
}
