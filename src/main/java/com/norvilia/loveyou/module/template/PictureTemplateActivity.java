/*
 * Lets the user choose a wallpaper, either a template from the list or a photo from the local
 * album, and hands the choice back. When the starting intent names an action, the choice goes out
 * as a broadcast with that action; otherwise it is returned through setResult. The screen finishes
 * either way. Templates load by two paths at once: the cached JSON is parsed off the UI thread
 * while the server is asked for the current list. A counter stops the cached result from
 * overwriting a newer server one.
 */
package com.norvilia.loveyou.module.template;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.HouseTemplateStore;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.model.WMHouseTemplate;
import com.norvilia.loveyou.module.media.album.PhotosSelectActivity;
import com.norvilia.loveyou.ui.listview.RefreshLoadListView;
import com.norvilia.loveyou.utils.EmptyLayoutUtil;
import com.norvilia.loveyou.utils.FileUtils;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

public class PictureTemplateActivity extends BaseBarActivity {

    /**
     * Static so TemplateAdapter can read it. Each onCreate overwrites it with the intent's action
     * extra, and a null or empty value means results go through setResult.
     */
    public static String pendingAction;

    private TemplateAdapter adapter;
    private RefreshLoadListView listView;
    /**
     * Counts server lists applied to the adapter, and the cached path compares it against its
     * starting value.
     */
    private int serverApplyCount;

    private void loadTemplates(){
        EmptyLayoutUtil.showLoading(listView.getEmptyView());
        HTTP_REQUEST.HOUSE_TEMPLATE_RETRIEVE.execute(new Params(), new EmptyResponseCallback() {
            @Override
            public void onSuccess() {
                EmptyLayoutUtil.showEmpty(listView.getEmptyView());
                listView.finishRefresh();
                listView.showNoMore();
            }

            @Override
            public void onSuccessData(JSONObject json) {
                // A response equal to the cache is ignored here, since the cached path already
                // shows the same list. A new one is applied even when it parses to null or empty,
                // which clears the list.
                if(!json.toString().equals(HouseTemplateStore.getInstance(PictureTemplateActivity.this).getTemplates())) {
                    List<WMHouseTemplate> templates = ResponseParser.parseHouseTemplates(json.toString());
                    if (templates != null && templates.size() > 0) {
                        HouseTemplateStore.getInstance(PictureTemplateActivity.this).setTemplates(json.toString());
                    }
                    serverApplyCount++;
                    adapter.setTemplates(templates);
                    listView.showNoMore();
                }
            }
        });
        // Snapshot taken after the request starts. If a server list is applied before the cached
        // parse finishes, the count no longer matches and the stale cached list is dropped.
        // Example: the count starts at 0, the server list is applied and the count becomes 1, and
        // the cached result then sees 1 ≠ 0 and returns.
        final int applyCountAtStart = serverApplyCount;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Parsing runs on AsyncTask's shared executor so the UI thread is not blocked, and
                // the adapter is only touched back on the UI thread.
                final List<WMHouseTemplate> templates = ResponseParser.parseHouseTemplates(HouseTemplateStore.getInstance(PictureTemplateActivity.this).getTemplates());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (serverApplyCount != applyCountAtStart)
                            return;
                        adapter.setTemplates(templates);
                        if(adapter.getCount() > 0)
                            listView.showNoMore();
                    }
                });
            }
        });

    }

    public void pickFromAlbum() {
        Intent intent = new Intent(this, PhotosSelectActivity.class);
        intent.putExtra("crop", true);
        intent.putExtra("crop_type", 1);
        // Request code 17 is matched in onActivityResult.
        startActivityForResult(intent, 17);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 17) {
            // A cancelled or empty pick returns without finishing, leaving the template list open.
            if (data == null)
                return;
            Uri uri = data.getData();
            String path = FileUtils.getPath(this, uri);
            if(!StringUtils.isEmptyOrNull(pendingAction)){
                Intent intent = new Intent(pendingAction);
                // Type 0 marks a local photo path, as against type 1 that TemplateAdapter sends
                // with a chosen template.
                intent.putExtra("type", 0);
                intent.putExtra("path", path);
                sendBroadcast(intent);
            }else {
                Intent intent = new Intent();
                intent.putExtra("type", 0);
                intent.putExtra("path", path);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_template);
        onFlagChanged(true);
        setViewsVisible(R.id.action_close, R.id.action_left_title, R.id.action_text_menu);
        setMenuTextWithClick("本地相册", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromAlbum();
            }
        });
        // Must be set before any template click, as TemplateAdapter reads the same static field.
        pendingAction = getIntent().getStringExtra("action");
        String title = getIntent().getStringExtra("title");
        setActionTitle(StringUtils.isEmptyOrNull(title) ? "壁纸" : title);
        listView = findView(android.R.id.list);
        listView.setEmptyView(findViewById(R.id.status_layout));
        EmptyLayoutUtil.setEmptyText(listView.getEmptyView(), "没有数据，点击重新加载");
        EmptyLayoutUtil.setEmptyClickListener(listView.getEmptyView(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTemplates();
            }
        });
        // With pull-to-refresh off, loads start only here and from taps on the empty view.
        listView.setUpPullToRefreshEnable(false);
        adapter = new TemplateAdapter(this);
        listView.setAdapter(adapter);
        loadTemplates();
    }
}
