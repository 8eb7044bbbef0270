/*
 * Shows an explanation of how to open contacts access, with a menu text button that sends the user
 * to this app's own details page in system settings.
 */
package com.norvilia.loveyou.module.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.utils.IntentUtils;
import com.dalriria.config.AppResources;
import com.norvilia.loveyou.utils.ToastUtils;

public class HowToOpenContactsActivity extends BaseBarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explain);
        setViewsVisible(R.id.action_back, R.id.action_text_menu);
        setMenuTextWithClick(AppResources.getString(R.string.setup), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "package:" URI with this app's package name targets its details page rather
                // than the general settings list.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        , Uri.parse("package:" + getPackageName()));
                // Launches only when some activity can handle the intent, then finishes so that
                // leaving settings does not return here. Otherwise a toast reports the failed jump
                // and the screen stays.
                if (IntentUtils.canResolve(intent, getPackageManager())) {
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtils.showToast(R.string.jump_fail);
                }
            }
        });

        onFlagChanged(true);
        setTitle(getResources().getString(R.string.share_open_contacts));
        TextView explainText = (TextView) findViewById(R.id.explain_text);
        explainText.setText(getResources().getString(R.string.share_how_to_open_contacts));
    }
}
