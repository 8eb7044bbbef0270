/*
 * Shows which external account type is bound and offers an unbind button that routes onward
 * depending on whether the session has a mobile number. The type arrives as an int extra set by
 * start. Only 2 and 3 have content, so any other value toasts and finishes before the click
 * handler is attached. With a mobile on record the user goes to RemoveBindActivity to confirm a
 * password; without one, NoMobileBindActivity is opened with the same type extra. The screen also
 * registers for ACTION_REMOVE_BIND, which the unbind screens broadcast on success.
 */
package com.norvilia.loveyou.module.setting.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.loveyou.utils.ViewRecycler;

public class BindSuccessActivity extends BaseBarActivity {

    TextView unbindButton;
    TextView contentText;
    ImageView thirdIcon;

    int type = 0;

    /**
     * Callers must pass the type through here, or the extra defaults to 0, which the switch in
     * onCreate rejects with a toast and finish.
     */
    public static void start(Activity activity, int type) {
        Intent intent = new Intent(activity, BindSuccessActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bind_success);
        setViewsVisible(new Integer[]{R.id.action_back});
        unbindButton = findView(R.id.unbind_button);
        ViewRecycler.applyStyle(unbindButton);

        registerFinishReceiver(new String[]{"ACTION_REMOVE_BIND"});
        type = getIntent().getIntExtra("type", 0);

        contentText = findView(R.id.bind_content);
        thirdIcon = findView(R.id.third_icon);
        switch (type) {
            case 2: // WeChat
                contentText.setText(R.string.setting_weixin_already_bind);
                thirdIcon.setImageResource(R.drawable.ic_logo_weixin);
                setActionTitleRes(R.string.setting_bind_weixin);
                break;
            case 3: // QQ
                contentText.setText(R.string.setting_qq_already_bind);
                thirdIcon.setImageResource(R.drawable.ic_logo_qq);
                setActionTitleRes(R.string.setting_bind_qq);
                break;
            default:
                ToastUtils.showToast("error");
                finish();
                return;
        }

        findViewWithClick(R.id.unbind_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null mobile leaves no number for the password check on the remove
                // screen, so the flow goes to the screen that offers binding a phone or a forced
                // unbind instead.
                if (!StringUtils.isEmptyOrNull(UserSession.getMobile())) {
                    RemoveBindActivity.start(getBaseActivity(), type);
                } else {
                    Intent intent = new Intent(getBaseActivity(), NoMobileBindActivity.class);
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
            }
        });

    }
}
