/*
 * Shows the about screen, with the back action visible and the about title in the action bar.
 */
package com.norvilia.loveyou.module.setting;

import android.os.Bundle;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseBarActivity;

public class AppAboutActivity extends BaseBarActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_view);
        setViewsVisible(R.id.action_back);
        setActionTitle(getString(R.string.title_about_wihtme));
    }

}
