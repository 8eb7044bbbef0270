/*
 * Shows the emoji pack market as a list filled from the EXPRESSION_RETRIEVE request. Startup,
 * pull-to-refresh and a tap on the empty view all run loadExpressions. That method puts the empty
 * view into its loading state, parses the JSON response into Expression items and replaces the
 * adapter's data. onResume redraws the rows on every return to the screen. onDestroy removes the
 * EmojiDownloadManager listener stored under this activity's hashCode.
 */
package com.norvilia.loveyou.module.im.input.emoji.emojis.market;

import android.os.Bundle;
import android.view.View;

import com.dalriria.uikit.feature.base.BaseListView;
import com.dalriria.uikit.feature.features.pullrefresh.callback.LoadCallback;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.ExpressionParser;
import com.norvilia.loveyou.http.HttpCallback2;
import com.norvilia.loveyou.module.im.input.emoji.emojis.market.adapter.ExpressionAdapter;
import com.norvilia.loveyou.module.im.input.emoji.emojis.market.download.EmojiDownloadManager;
import com.norvilia.loveyou.module.im.input.emoji.emojis.market.model.Expression;
import com.norvilia.loveyou.ui.listview.WMFeatureListView;
import com.norvilia.loveyou.ui.listview.feature.ListFeatureHelper;
import com.norvilia.loveyou.utils.EmptyLayoutUtil;

import java.util.List;

import org.json.JSONObject;

public class EmojiMarketListActivity extends BaseBarActivity {

    WMFeatureListView listView;

    ListFeatureHelper<BaseListView> featureHelper;

    ExpressionAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoji_list_view);
        setTitle(R.string.title_emoji_market);
        setViewsVisible(new Integer[]{R.id.action_back});
        listView = findView(android.R.id.list);
        featureHelper = new ListFeatureHelper<BaseListView>(getBaseActivity());
        // Only refresh does any work; onLoadMore is empty, so the list is always one full reload
        // from the server.
        featureHelper.setPullRefreshListener(new LoadCallback() {
            @Override
            public void onLoadMore() {

            }

            @Override
            public void onRefresh() {
                loadExpressions();
            }
        });
        listView.addFeature(featureHelper);
        // status_layout is the view that EmptyLayoutUtil switches between its loading and empty
        // states.
        listView.setEmptyView(findView(R.id.status_layout));

        adapter = new ExpressionAdapter(getBaseActivity());
        listView.setAdapter(adapter);

        // A tap on the empty view retries the same full load.
        EmptyLayoutUtil.setEmptyClickListener(listView.getEmptyView(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadExpressions();
            }
        });

        loadExpressions();
    }

    public void loadExpressions() {

        // The loading state is shown before the request starts. onFinish then switches the view to
        // its empty state.
        EmptyLayoutUtil.showLoading(listView.getEmptyView());

        HTTP_REQUEST.EXPRESSION_RETRIEVE.execute(new Params(),
                new HttpCallback2() {
                    @Override
                    public void onFinish() {
                        EmptyLayoutUtil.showEmpty(listView.getEmptyView());
                    }

                    @Override
                    public void onSuccess(JSONObject obj) {
                        // The response object is turned back into a string for the parser. setData
                        // replaces the adapter's whole list rather than appending to it.
                        List<Expression> expressions = ExpressionParser.parseExpressions(obj.toString());
                        adapter.setData(expressions);
                    }
                });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EmojiDownloadManager.getInstance().removeListener(hashCode());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows each time the screen comes back into view, so they are rebuilt from the
        // adapter's current data.
        if (adapter != null) adapter.notifyDataSetChanged();
    }


}
