/*
 * Lets the user pick a screen lock type and sends them to the matching set-up or close screen.
 * With no lock set, picking a type opens its set-up screen. With a lock set, the current lock is
 * closed first. If a different type was picked, it waits in pendingLockType and its set-up screen
 * opens once the close screen returns OK. onActivityResult redraws the list, which highlights the
 * type UserSession now holds.
 */
package com.norvilia.loveyou.module.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvilia.loveyou.ui.listview.feature.PullRefreshFeature;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.module.lockscreen.common.LockScreenLauncher;
import com.norvilia.loveyou.module.lockscreen.gesture.GestureLockCloseActivity;
import com.norvilia.loveyou.module.lockscreen.gesture.GestureSettingActivity;
import com.norvilia.loveyou.module.lockscreen.number.LockCloseActivity;
import com.norvilia.loveyou.module.lockscreen.number.LockSettingActivity;
import com.norvilia.loveyou.ui.listview.WMFeatureListView;

public class LockListActivity extends BaseBarActivity {

    WMFeatureListView listView;
    LockTypeAdapter adapter;
    /**
     * Local codes matched against lockTypes entries and UserSession.getLockType(); a value
     * matching neither opens nothing.
     */
    private final int typeNumber = 1;
    private final int typeGesture = 2;
    /**
     * Type to set up after the current lock is closed. -1 means no switch is pending, including
     * when the current type is picked again.
     */
    private int pendingLockType = -1;

    private void openLockSetting(int lockType) {
        switch (lockType) {
            case typeNumber: {
                Intent intent = new Intent(this, LockSettingActivity.class);
                startActivityForResult(intent, typeNumber);
                break;
            }
            case typeGesture: {
                Intent intent = new Intent(this, GestureSettingActivity.class);
                startActivityForResult(intent, typeNumber);
                break;
            }
        }
    }

    /**
     * Opens the close screen for the lock in use, not the one picked. The type extra is 2 when a
     * switch is pending and 1 for a plain close.
     */
    private void openLockClose() {
        switch (UserSession.getLockType()) {
            case typeNumber: {
                Intent intent = new Intent(this, LockCloseActivity.class);
                intent.putExtra("type", pendingLockType != -1 ? 2 : 1);
                startActivityForResult(intent, 2);
                break;
            }
            case typeGesture: {
                Intent intent = new Intent(this, GestureLockCloseActivity.class);
                intent.putExtra("type", pendingLockType != -1 ? 2 : 1);
                startActivityForResult(intent, 2);
                break;
            }
        }
    }

    public void onLockTypeSelected(int lockType) {
        // Cleared first so a value from an earlier pick cannot carry over. Example: with current
        // type 2, picking 1 sets pendingLockType to 1 and opens the type 2 close screen with extra
        // 2. Picking 2 instead leaves it at -1, and the extra is 1.
        pendingLockType = -1;
        if (UserSession.getLockType() == LockScreenLauncher.LOCK_NONE) {
            openLockSetting(lockType);
        } else {
            if (lockType != UserSession.getLockType()) {
                pendingLockType = lockType;
            }
            openLockClose();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the set-up (1) and close (2) requests are handled. A close returning OK opens
        // set-up for pendingLockType; with -1 no case matches, so a plain close ends there. The
        // pending type is reset afterwards.
        if (requestCode != 1 && requestCode != 2) return;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (resultCode == RESULT_OK) {
                if (requestCode == 2) {
                    openLockSetting(pendingLockType);
                }
            }
            pendingLockType = -1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_modify_font);
        setViewsVisible(R.id.action_back);
        setActionTitleRes(R.string.password_lock);

        listView = findView(android.R.id.list);
        listView.addFeature(new PullRefreshFeature(this));
        adapter = new LockTypeAdapter(this);
        listView.setAdapter(adapter);

        listView.setClickable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header views, such as one added by the pull-refresh feature, shift positions, so
                // they are subtracted before indexing lockTypes.
                int clickPosition = position - listView.getHeaderViewsCount();
                int lockType = LockTypeAdapter.lockTypes[clickPosition];
                onLockTypeSelected(lockType);
            }
        });

    }


    static class LockTypeAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;
        static int[] lockTypes = new int[]{
                LockScreenLauncher.LOCK_NUMBER,
                LockScreenLauncher.LOCK_GESTURE
        };

        LockTypeAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lockTypes.length;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_setting_font, parent, false);
            }
            TextView text = (TextView) convertView.findViewById(R.id.font_name);
            text.setText(LockScreenLauncher.getLockName(lockTypes[position]));

            // The current type gets the app colour and a right arrow. setCompoundDrawables uses
            // the drawable's bounds, so setBounds comes first. Other rows reset colour and
            // drawable because a reused convertView may still carry them.
            if (UserSession.getLockType() == lockTypes[position]) {
                text.setTextColor(context.getResources().getColor(R.color.app_color));
                Drawable rightArrow = context.getResources().getDrawable(R.drawable.ic_yellow_right);
                rightArrow.setBounds(0, 0, rightArrow.getIntrinsicWidth(), rightArrow.getIntrinsicHeight());
                text.setCompoundDrawablePadding(4);
                text.setCompoundDrawables(null, null, rightArrow, null);
            } else {
                text.setTextColor(context.getResources().getColor(R.color.app_black));
                text.setCompoundDrawables(null, null, null, null);
            }
            return convertView;
        }
    }
}
