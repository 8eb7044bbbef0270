/*
 * Hosts the Umeng feedback fragment. The user's avatar, mobile, id, nickname and today's date are
 * read from UserSession into the fragment's arguments, and the fragment replaces whatever is in
 * frame_container.
 */
package com.norvilia.loveyou.module.setting;

import android.os.Bundle;

import com.dalriria.umeng.library.UmengFeedbackFragment;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.utils.ActivityUtils;
import com.norvilia.loveyou.utils.StringUtils;

public class FeedbackActivity extends BaseBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_view);
        ActivityUtils.prepareActivity(this);
        setViewsVisible(R.id.action_back);
        setTitle(R.string.feedback);
        UmengFeedbackFragment feedbackFragment = new UmengFeedbackFragment();
        Bundle bundle = new Bundle();
        // The fragment always gets an avatar value: the session avatar when set, otherwise the
        // default avatar drawable URI.
        if (!StringUtils.isEmptyOrNull(UserSession.getAvatar())) {
            bundle.putString("avatar", UserSession.getAvatar());
        } else {
            bundle.putString("avatar", "drawable://" + R.drawable.ic_default_icon);
        }
        // Mobile, id and nickname are passed exactly as read from the session, with no empty
        // check, unlike the avatar.
        bundle.putString("phone", UserSession.getMobile());
        bundle.putString("uid", UserSession.getUserId());
        bundle.putString("nickname", UserSession.getNickName());
        bundle.putString("lunchTime", UserSession.getTodayDate());
        feedbackFragment.setArguments(bundle);
        // Using replace rather than add leaves a single feedback fragment in the container. commit
        // schedules the transaction rather than running it at once.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, feedbackFragment).commit();
    }

}
