/*
 * Runs the first data import after login and shows its progress on a 0–420 bar with staged tip
 * text. It starts HistoryLoadService and binds to it to get progress and status callbacks. The
 * shared progress field is moved on the UI thread by two sources: a self-rescheduling handler tick
 * that creeps toward 360, and service deltas that pull it toward 400. Status 1 fills the bar and
 * calls startGroupLoad, which sorts and sections the cached groups in the background and then
 * opens HomePageActivity. Status 0 shows retry and skip buttons.
 */
package com.norvilia.loveyou.module.dataloading;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalriria.dblib.android.Group;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.PublicConfig;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.cache.GroupCache;
import com.norvilia.loveyou.groupdata.GroupDataHelper;
import com.norvilia.loveyou.module.app.base.LifecycleAsyncTask;
import com.norvilia.loveyou.module.app.base.WeakHandler;
import com.norvilia.loveyou.module.home.HomePageActivity;
import com.norvilia.loveyou.module.home.adapter.model.GroupMenuType;
import com.norvilia.loveyou.ui.imageview.CircleImageView;
import com.norvilia.loveyou.utils.IntentUtils;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryLoadActivity extends BaseActivity implements View.OnClickListener {
    private View buttonLayout;
    private ProgressBar progressBar;
    private TextView tipView;
    private CircleImageView avatarView;
    private TextView nicknameView;

    private HistoryLoadService loadService;

    /**
     * Progress on the bar's 420 scale. The handler tick raises it to at most 360, service deltas
     * move it toward 400, and completion sets it to 420.
     */
    private int progress = 0;

    private UiHandler uiHandler = new UiHandler(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history_load_view);
        onFlagChanged(true);
        sendBroadcast(new Intent("ACTION_LOGIN_SUCCESS"));
        progressBar = findView(R.id.progressBar);
        tipView = findView(R.id.tip);
        buttonLayout = findView(R.id.button_layout);
        findViewWithClick(R.id.reset, this);
        findViewWithClick(R.id.next, this);

        // 420 is 20 * 21, the exact value written on completion, so a finished import fills the
        // bar.
        progressBar.setMax(420);

        // Starts the tick loop 200 ms after creation; UiHandler then reschedules itself until
        // progress reaches 360.
        uiHandler.sendEmptyMessageDelayed(1, 200);

        avatarView = findView(R.id.setup_avatar);
        avatarView.loadImage(UserSession.getAvatar(), R.drawable.ic_default_icon);
        nicknameView = findView(R.id.history_nickname);
        nicknameView.setText(UserSession.getNickName());

        UserSession.setInitUpdateFinish(false);
        Intent intent = new Intent(HistoryLoadActivity.this, HistoryLoadService.class);
        // An empty lastDate makes the service send its first request without a last_date
        // parameter, which starts the import from the beginning.
        intent.putExtra("lastDate", "");
        startService(intent);

        bindServiceTracked(HistoryLoadService.class, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                loadService = ((HistoryLoadService.LocalBinder) iBinder).getService();
                // The listener is set only once binding completes. Any progress or status the
                // service reports before then is dropped by its null checks.
                loadService.setProgressListener(new HistoryLoadService.ProgressListener() {
                    @Override
                    public void onProgress(final int delta) {
                        // Posting to the UI thread keeps writes to progress and the views on the
                        // same thread as the handler tick.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Closes the gap between progress and 400 by the fraction
                                // delta/400. With progress 100 and delta 200, the gap of 300
                                // halves to 150, so progress becomes 250. Delta 0 leaves progress
                                // unchanged and delta 400 sets it to 400. Because the service
                                // clamps delta to 0..400, the result never falls below the current
                                // value.
                                progress = 20 * 20 - (int) ((20 * 20 - progress) * (1 - delta / (20.0 * 20)));
                                updateProgress(progress);
                            }
                        });
                    }

                    @Override
                    public void onStatus(int status) {
                        switch (status) {
                            case 1:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 420 equals the bar maximum and selects the last tip.
                                        progress = 20 * 21;
                                        updateProgress(progress);
                                        UserSession.setInitUpdateFinish(true);
                                        startGroupLoad();
                                    }
                                });
                                break;
                            case 0:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The revealed buttons let the user retry from the saved
                                        // date or skip straight to the home page.
                                        tipView.setText("导入数据失败");
                                        buttonLayout.setVisibility(View.VISIBLE);
                                    }
                                });
                                break;
                        }
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                loadService = null;
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing pending messages stops ticks from running after the activity is destroyed.
        uiHandler.clearAll();
        uiHandler = null;
    }

    private void updateProgress(int progress) {
        progressBar.setProgress(progress);

        // Stage thresholds on the 420 scale are below 80, below 210, below 330 and below 370, then
        // the last tip. The last tip is reached only through service deltas or completion, because
        // the tick stops at 360.
        if (progress < 20 * 4) {
            tipView.setText("记忆是岁月最美的饰品~~");
        } else if (progress < 20 * 10.5) {
            tipView.setText("1/4 开始导入云端的数据...");
        } else if (progress < 20 * 16.5) {
            tipView.setText("2/4 初始化本地数据库");
        } else if (progress < 20 * 18.5) {
            tipView.setText("3/4 双重加密本地数据库");
        } else {
            tipView.setText("4/4 查找未读的好友消息");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset:
                buttonLayout.setVisibility(View.GONE);
                // Replaces the failure message with the tip for the current progress.
                updateProgress(progress);
                Intent intent = new Intent(HistoryLoadActivity.this, HistoryLoadService.class);
                // Resumes from the lastDate the service last stored in PublicConfig, instead of
                // sending an empty date that restarts the whole import.
                intent.putExtra("lastDate", PublicConfig.getLastDate());
                startService(intent);
                break;
            case R.id.next:
                // Skips the rest of the import. The init-finish flag cleared in onCreate stays
                // false, because only status 1 sets it.
                startGroupLoad();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing this screen, and
            // the key is reported as handled.
            moveTaskToBack(true);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onPause() {
        super.onPause();
        IntentUtils.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the tip for the progress value, which may have advanced while the activity was
        // paused.
        updateProgress(progress);
        IntentUtils.onResume(this);
    }


    /***
     * 加载群组列表并进入首页
     */
    public void startGroupLoad() {
        // Reads active groups from GroupCache off the main thread, orders them, keeps at most 200
        // and builds the menu sections. onSuccess hands the result to openHomePage.
        new LifecycleAsyncTask<Void, ArrayList<ArrayList<GroupMenuType>>>(this) {
            @Override
            public ArrayList<ArrayList<GroupMenuType>> runInBackground(Void... voids) {
                // Returns before touching the cache when the activity is already finishing or
                // destroyed.
                if (HistoryLoadActivity.this.isFinishingOrDestroyed()) return null;
                List<Group> list = GroupCache.getInstance(HistoryLoadActivity.this.getBaseActivity()).listActiveGroups();
                if (list != null && list.size() != 0) {
                    // Groups with the same member status sort newest timestamp first. When
                    // statuses differ, unconfirmed groups come before the rest and hidden groups
                    // after the rest. Any other pair of differing statuses falls back to newest
                    // first.
                    Collections.sort(list, new Comparator(){

                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareGroups((Group)o1, (Group)o2);
                        }

                        public int compareGroups(Group g1, Group g2){
                            int result;
                            if(g1.getMember_status().equals(g2.getMember_status())){
                                result = g2.getTimestamp().compareTo(g1.getTimestamp());
                            }else{
                                if(g1.getMember_status().equals(Group.STATUS_UNCONFIMR)){
                                    result = -1;
                                }else{
                                    if(g2.getMember_status().equals(Group.STATUS_UNCONFIMR)){
                                        result = 1;
                                    }else{
                                        if(g1.getMember_status().equals(Group.STATUS_HIDE)){
                                            result = 1;
                                        }else{
                                            if(g2.getMember_status().equals(Group.STATUS_HIDE)){
                                                result = -1;
                                            }else{
                                                result = g2.getTimestamp().compareTo(g1.getTimestamp());
                                            }
                                        }
                                    }
                                }
                            }

                            return result;
                        }
                    });
                    // The cap is applied after sorting, so the groups dropped are the
                    // lowest-ranked ones.
                    if (list.size() > 200) {
                        list = list.subList(0, 200);
                    }
                    return GroupDataHelper.buildGroupMenuSections(HistoryLoadActivity.this.getBaseActivity(), list);
                }
                // Null is returned both for a missing or empty group list and when the activity is
                // finishing.
                return null;
            }

            @Override
            public void onSuccess(ArrayList<ArrayList<GroupMenuType>> list) {
                openHomePage(list);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Reads the sections by position: index 0 is unconfirmed groups, 1 is visible spaces and 2 is
     * hidden spaces, matching the bundle keys below.
     */
    public void openHomePage(ArrayList<ArrayList<GroupMenuType>> list) {
        Intent intent = new Intent(getBaseActivity(), HomePageActivity.class);
        String currentGroupId = UserSession.getCurrentGroupId();
        Bundle bundle = new Bundle();
        if (list != null && list.size()>=2) {
            bundle.putParcelableArrayList("unConfirmGroupMenuType", list.get(0));
            bundle.putParcelableArrayList("spaceGroupMenuType", list.get(1));
            bundle.putParcelableArrayList("hideSpaceGroupMenuType", list.get(2));
            Group group = GroupCache.getInstance(HistoryLoadActivity.this).findByGroupId(currentGroupId);
            // If the stored current group is missing from the cache or has status 90 or above, the
            // first visible space replaces it. For example, a stored group with status 95 gives
            // way to list.get(1).get(0) when that section is non-empty.
            if((group == null || group.getStatus()>=90) && list.get(1).size() > 0){
                currentGroupId = list.get(1).get(0).groupId;
            }
            // "empty" is set only when there is no visible space but at least one hidden one.
            if(list.get(1).size() == 0 && list.get(2).size() > 0){
                bundle.putBoolean("empty", true);
            }
        }

        // The bundle, sections included, is attached only when a group id is known; otherwise
        // HomePageActivity starts with no extras.
        if(!StringUtils.isEmptyOrNull(currentGroupId)){
             bundle.putString("group_id", currentGroupId);
             intent.putExtras(bundle);
        }
        startActivity(intent);
        // Finishing removes this loading screen from the back stack.
        finish();
    }


    /**
     * Holds the activity through WeakHandler and drives the tick animation with message 1.
     */
    static class UiHandler extends WeakHandler<HistoryLoadActivity> {

        public UiHandler(HistoryLoadActivity target) {
            super(target);
        }

        @Override
        public void handleOwnerMessage(HistoryLoadActivity activity, Message msg) {
            switch (msg.what) {
                case 1:
                    if (activity.progress < 360) {
                        activity.updateProgress(activity.progress);
                        activity.progress++;
                        // The delay is 20 ms while progress is below 90, then progress/4 ms: 50 ms
                        // at 200 and 89 ms at 359, so the bar slows as it nears 360. Once progress
                        // is 360 or more, nothing is rescheduled.
                        sendEmptyMessageDelayed(1, (activity.progress < 5 * 18) ? 20 : activity.progress / 4);
                    } else if (activity.progress == 400) {
                        activity.updateProgress(activity.progress);
                    }
                    break;
            }
        }
    }
}
