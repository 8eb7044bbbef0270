/*
 * Turns user actions on a group zone screen into screens and a recording window: publishing, voice
 * recording, viewing history and importing photos. Each screen launched this way gets the same
 * group id as an extra. The home fragment supplies the activity and the views, and the node
 * fragment starts the activities. When an action comes from the input area and
 * PublicConfig.isInputRemind() is on, the record panel is shown instead of doing the action.
 * onKeyEvent lets the back key close that panel.
 */
package com.norvilia.loveyou.module.group.zone;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dalriria.dblib.android.GroupMember;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.PublicConfig;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.cache.GroupMemberCache;
import com.norvilia.loveyou.module.group.history.GroupHistoryActivity;
import com.norvilia.loveyou.module.imports.ImportPhotoActivity;
import com.norvilia.loveyou.module.media.audio.RecordOverDialog;
import com.norvilia.loveyou.module.media.audio.AudioRecorder;
import com.norvilia.loveyou.module.media.audio.RecordWindow;
import com.norvilia.loveyou.module.publish.PublishTimeLineActivity;
import com.norvilia.loveyou.module.zone.ZoneHomeFragment;

public class ZoneActions implements BaseActivity.OnResultListener {

    private ZoneHomeFragment homeFragment;
    private ZoneNodeFragment nodeFragment;
    private ZoneRecordPanel inputPopup;
    private String groupId;

    public ZoneActions(String groupId, ZoneHomeFragment homeFragment, ZoneNodeFragment nodeFragment) {
        this.homeFragment = homeFragment;
        this.nodeFragment = nodeFragment;
        this.groupId = groupId;
        // The panel is built from the home fragment's view, so homeFragment must be non-null here,
        // even though getActivity allows it to be null later.
        inputPopup = new ZoneRecordPanel(homeFragment.findViewSafe(R.id.choose_root_view), this);
    }

    // Shows the input panel when the config asks for it; returns true if it was shown.
    private boolean dismissPopupIfShown() {
        if (PublicConfig.isInputRemind()) {
            inputPopup.show();
            return true;
        }
        return false;
    }

    public BaseActivity getActivity() {
        return homeFragment == null ? null : (BaseActivity) homeFragment.getActivity();
    }

    public void startPublish(boolean fromInput) {
        if (fromInput) {
            // When the config requests it, the panel is shown and nothing is launched. Calls that
            // don't come from input skip this check.
            if (dismissPopupIfShown()) return;
        }

        Intent intent = new Intent(getActivity(), PublishTimeLineActivity.class);
        intent.putExtra("isOffLine", false);
        intent.putExtra("group_id", groupId);
        // Started from the node fragment rather than from the activity that getActivity returns.
        nodeFragment.startActivity(intent);
    }

    /**
     * Left empty: no activity result is handled here.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returns true only when an open panel was closed, so the caller can treat that back
            // press as consumed. Other keys, and back with no panel open, return false.
            boolean isPopupShown = inputPopup != null && inputPopup.isShowing();
            if (isPopupShown) {
                inputPopup.dismiss();
            }
            return isPopupShown;
        }
        return false;
    }

    public RecordWindow startVoiceRecord(boolean fromInput) {
        // Because && binds tighter than ||, this reads as no activity OR (fromInput AND panel
        // shown). Either case returns null and creates no window.
        if (getActivity() == null || fromInput && dismissPopupIfShown()) return null;

        RecordWindow recordWindow = new RecordWindow(getActivity());
        recordWindow.setListener(new RecordWindow.RecordWindowListener() {
            // -1 matches no rate, so the first onStatusChanged call always updates the label.
            int currentState = -1;

            @Override
            public void onDismiss(int action) {
                // Recording stops on every dismiss. Only action 3 opens the dialog with the
                // recorded file; every other action drops it after resetting the label.
                String audioFile = AudioRecorder.stopRecord();
                setStatus(R.string.zone_record_status0, false);
                switch (action) {
                    case 3:
                        new RecordOverDialog(getActivity()).setAudio(groupId, audioFile).show();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onShow() {
                // Reset so that onStatusChanged(0) below applies even if the last session ended on
                // rate 0.
                currentState = -1;
                onStatusChanged(0);
                setStatus(R.string.zone_record_status2, true);
                // Recording starts only after the label shows the active state.
                AudioRecorder.startRecord();
            }

            @Override
            public void onStatusChanged(int rate) {
                // Repeated rates are skipped. For the sequence 0, 0, 1 the label is set twice, not
                // three times.
                if (currentState != rate) {
                    int res = 0;
                    switch (rate) {
                        case 0:
                            res = R.string.zone_record_status2;
                            setStatus(res, true);
                            break;
                        case 1:
                            setStatus(R.string.zone_record_status1, true);
                            break;
                        default:
                            setStatus(R.string.zone_record_status0, false);
                            break;
                    }
                    currentState = rate;
                }
            }

            // The label is looked up again on each call and skipped if it is missing. It is
            // pressed for rates 0 and 1 and unpressed otherwise.
            private void setStatus(@StringRes int rate, boolean pressed) {
                TextView statusText = (TextView) homeFragment.findViewSafe(R.id.node_input_build);
                if (statusText != null) {
                    statusText.setText(rate);
                    statusText.setPressed(pressed);
                }
            }
        });
        recordWindow.showCentered();
        return recordWindow;
    }

    public void openHistory() {
        Intent intent = new Intent(getActivity(), GroupHistoryActivity.class);
        intent.putExtra("group_id", groupId);
        // The enter time is added only when the user's own membership is in the cache; otherwise
        // history opens without a "time" extra.
        GroupMember member = GroupMemberCache.getInstance(getActivity()).findSelfInGroup(groupId);
        if (member != null) {
            intent.putExtra("time", member.getEnterGroupTime());
        }
        nodeFragment.startActivity(intent);
    }

    public void openImportPhoto() {
        Intent intent = new Intent(getActivity(), ImportPhotoActivity.class);
        // Extras go into one Bundle holding type 2 and the group id.
        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        bundle.putString("group_id", groupId);
        intent.putExtras(bundle);
        nodeFragment.startActivity(intent);
    }
}
