/*
 * Shows a static screen about why SMS codes may not arrive, closable from the action bar, where
 * the feedback_mobile view opens FeedbackActivity.
 */
package com.norvilia.loveyou.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.module.setting.FeedbackActivity;

public class ErrorSMSActivity extends BaseBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_sms_view);

        setViewsVisible(new Integer[]{R.id.action_close});
        setActionTitle("收不到短信的原因");

        // Feedback opens as a new screen on top, and this one stays in the back stack.
        findView(R.id.feedback_mobile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ErrorSMSActivity.this,FeedbackActivity.class));
            }
        });
    }
}
