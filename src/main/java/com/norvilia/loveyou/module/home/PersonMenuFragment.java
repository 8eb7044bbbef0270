/*
 * Left-side menu showing the user's avatar, nickname and app version, with rows for the lock list,
 * the help and feedback page, and app settings. onCreate sets the layout and listens for
 * ACTION_SELF_UPDATE, so the avatar and nickname reload from UserSession each time that broadcast
 * arrives. onActivityCreated binds the clicks and fills the views once.
 */
package com.norvilia.loveyou.module.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalriria.config.AppResources;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.app.config.ApiConfig;
import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseFragment;
import com.norvilia.loveyou.module.common.WebViewActivity;
import com.norvilia.loveyou.module.setting.AppSettingActivity;
import com.norvilia.loveyou.module.setting.LockListActivity;
import com.norvilia.loveyou.module.setting.PersonSettingActivity;
import com.norvilia.loveyou.ui.imageview.UrlImageView;

/**
 * 个人菜单 left
 */
public class PersonMenuFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Also sets the avatar's click listener. onActivityCreated calls this after its own bindings,
     * so this listener replaces the fragment-wide one. An avatar click therefore logs
     * MENU_AVATAR_CLICK2 and opens PersonSettingActivity.
     */
    public void refreshUserInfo(){
        UrlImageView avatarView = findViewWithClick(R.id.left_menu_avatar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("MENU_AVATAR_CLICK2");
                PersonSettingActivity.start(getActivity());
            }
        });
        avatarView.loadImage(UserSession.getAvatar(), R.drawable.ic_default_icon);//头像
        ((TextView) findViewTyped(R.id.left_menu_nickname)).setText(UserSession.getNickName());//用户昵称
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViewWithClick(R.id.left_menu_avatar,this);
        findViewWithClick(R.id.left_menu_nickname,this);
        findViewWithClick(R.id.pwd_lock_layout,this);
        findViewWithClick(R.id.feedback_layout,this);
        findViewWithClick(R.id.account_setting_layout,this);
        findViewWithClick(R.id.left_menu_version,this);
        ((TextView) findViewTyped(R.id.left_menu_version)).setText(AppConfig.versionName);
        refreshUserInfo();
    }

    @Override
    public void onClick(View v) {
        // Only the lock, feedback and settings rows have cases here; the nickname and version are
        // registered too but do nothing on click.
        switch (v.getId()){
            case R.id.pwd_lock_layout:
                Intent intent = new Intent(getActivity(), LockListActivity.class);
                startActivity(intent);
                break;
            case R.id.feedback_layout:
                EventAgent.logEvent("MENU_FEEDBACK2");
                // The help page opens with show_feedback enabled, the help title and the
                // help-centre URL from ApiConfig.
                Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
                webIntent.putExtra("show_feedback", true);
                webIntent.putExtra("title", AppResources.getString(R.string.setting_help_title));
                webIntent.putExtra("url", ApiConfig.Help_Center.toString());
                startActivity(webIntent);
                break;
            case R.id.account_setting_layout:
                EventAgent.logEvent("MENU_SETTING2");
                AppSettingActivity.start(this.getActivity());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutId(R.layout.fragment_person_menu_view);
        registerFilteredReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //更新用户信息
                refreshUserInfo();
            }
        }, new String[]{"ACTION_SELF_UPDATE"});
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
