/*
 * Shows the WMNode list passed through the intent in a scrollable layout, then on confirm saves
 * that view as an image. launch stores the list under "nodes", and onCreate reads it back, closing
 * the screen if it is missing. onCreate then uses NodeDetailBuilder to build the content.
 * saveSnapshot runs these steps in order: show a loading dialog, wait 500 ms, capture the scroll
 * view as a bitmap, write the bitmap off the main thread, report the result, and on success close
 * the screen 600 ms later. The loading dialog is dismissed both when the capture fails and when
 * the save result arrives.
 */
package com.norvilia.loveyou.module.detailFix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.model.WMNode;
import com.norvilia.loveyou.module.app.base.LifecycleAsyncTask;
import com.norvilia.loveyou.module.share.NodeDetailBuilder;
import com.dalriria.config.AppResources;
import com.norvilia.loveyou.utils.ScreenshotUtil;
import com.norvilia.loveyou.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 帖子的快照页面
 */
public class DetailSnapshotActivity extends BaseBarActivity {
    private static String logTag = "DetailSnapshotActivity";
    private ArrayList<WMNode> nodes;

    /**
     * The list goes under the key "nodes", the same key onCreate reads it back from.
     */
    public static void launch(Activity activity,ArrayList<WMNode> nodes){
        Intent intent=new Intent(activity,DetailSnapshotActivity.class);
        intent.putExtra("nodes",nodes);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_snapshot_view);
        setActionTitle(getString(R.string.save));
        setViewsVisible(R.id.action_text_menu);
        setViewsVisible(R.id.action_back);
        nodes = getIntent().getParcelableArrayListExtra("nodes");
        // With no list there is nothing to render, so the screen closes; the return keeps
        // NodeDetailBuilder from being given a null list.
        if (nodes == null) {
            ToastUtils.showToast("节点为空");
            finish();
            return;
        }
        // The content is built into snapshot_layout before the save button is wired, so a capture
        // always has views to draw.
        new NodeDetailBuilder(getBaseActivity(), findView(R.id.snapshot_layout)).setNodes(nodes);
        setMenuTextResWithClick(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSnapshot();
            }
        });
    }

    /**
     * The capture runs 500 ms after the loading dialog appears, not on the same call.
     */
    private void saveSnapshot() {
        LoadingDialog.showLoadingText(getBaseActivity(), AppResources.getString(R.string.saving));
        postDelayedSafe(new Runnable() {
            @Override
            public void run() {
                // The activity may have been closed during the 500 ms wait; in that case nothing
                // is captured and the dialog is left as it is.
                if (!isFinishingOrDestroyed()) {
                    // The capture target is the scroll view that holds snapshot_layout.
                    ScreenshotUtil.capture(getBaseActivity(), findView(R.id.snapshot_scrollview), new ScreenshotUtil.ScreenshotCallback() {
                        @Override
                        public void onCaptured(final Bitmap bitmap) {
                            // Writing the bitmap runs in a LifecycleAsyncTask bound to this
                            // activity. Its result is the saved file path, or null when writing
                            // failed.
                            new LifecycleAsyncTask<Void, String>(getBaseActivity()) {
                                @Override
                                public String runInBackground(Void... params) {
                                    return ScreenshotUtil.saveBitmap(getBaseActivity(),bitmap);
                                }

                                @Override
                                public void onSuccess(String s) {
                                    LoadingDialog.dismissLoading();
                                    // A non-null path means the image was written. The toast shows
                                    // that path, and the activity closes 600 ms later.
                                    if (s != null) {
                                        ToastUtils.showToast("保存成功! 图片保存在:"+ s);
                                        postDelayedSafe(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        }, 600);
                                    } else {
                                        // On failure the screen stays open, so the user can press
                                        // save again.
                                        ToastUtils.showToast("保存失败");
                                    }
                                }
                            }.execute();
                        }

                        @Override
                        public void onCaptureFailed(String reason) {
                            // The reason argument is ignored; every capture failure is reported as
                            // content being too long.
                            ToastUtils.showToast("内容过长,保存失败~");
                            LoadingDialog.dismissLoading();
                        }
                    });
                }
            }
        }, 500);
    }
}
