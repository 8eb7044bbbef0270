/*
 * Shows a scanned code that could not be recognised: start puts the text in the launch intent
 * under "message", and onCreate shows it with only a back action.
 */
package com.norvilia.loveyou.module.qrcode.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.utils.StringUtils;

public class UnKnowResultActivity extends BaseBarActivity {


    public static void start(Context context, String msg) {

        Intent intent = new Intent(context, UnKnowResultActivity.class);
        // Null or empty input becomes a fixed placeholder, so the screen never shows a blank
        // result.
        intent.putExtra("message", StringUtils.isEmpty(msg) ? "未知" : msg);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unknow_qr_result_view);
        setViewsVisible(new Integer[]{R.id.action_back});
        setTitle("二维码识别");
        findTextView(R.id.txt).setText(getIntent().getStringExtra("message"));
    }
}
