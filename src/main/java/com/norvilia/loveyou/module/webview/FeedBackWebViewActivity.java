/*
 * Reuses the shared web page screen with its own layout and adds a bottom button that opens the
 * feedback form; super.onCreate runs first so the page is set up before the button is shown and
 * wired.
 */
package com.norvilia.loveyou.module.webview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.setting.FeedbackActivity;

public class FeedBackWebViewActivity extends WebViewActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_feedback_webview_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewVisible(R.id.bottom_feedback, true);
        setViewClickListener(R.id.bottom_feedback, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivityContext(), FeedbackActivity.class));
            }
        });

    }
}
