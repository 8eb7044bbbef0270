/*
 * Offers a user with no mobile number two ways forward from an unbind request: bind a mobile, or
 * go on to a forced unbind. The incoming extras, including the type, are copied whole to
 * ForceUnBindActivity. onResume finishes this screen once the session has a mobile, so returning
 * here after one is bound closes it. The screen also registers for ACTION_REMOVE_BIND.
 */
package com.norvilia.loveyou.module.setting.bind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.module.login.BindMobileActivity;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ViewRecycler;

public class NoMobileBindActivity extends BaseBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_no_mobile_activity);
        registerFinishReceiver(new String[]{"ACTION_REMOVE_BIND"});

        setViewsVisible(new Integer[]{R.id.action_back});
        setActionTitleRes(R.string.no_mobile_tip_title);

        ViewRecycler.applyStyle((TextView) findView(R.id.force_remove_bind));
        findViewWithClick(R.id.bind_mobile, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseActivity(), BindMobileActivity.class));
            }
        });
        findViewWithClick(R.id.force_remove_bind, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), ForceUnBindActivity.class);
                // getExtras is passed through as is, so the type set by BindSuccessActivity
                // reaches the forced-unbind screen unchanged.
                intent.putExtras(getIntent().getExtras());
                startActivity(intent);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!StringUtils.isEmptyOrNull(UserSession.getMobile())) {
            finish();
        }
    }
}
