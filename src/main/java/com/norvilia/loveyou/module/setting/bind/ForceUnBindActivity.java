/*
 * Reached from the no-mobile screen, this removes an external account binding after the user ticks
 * an agreement, and logs the user out if no valid binding remains. The sure button stays disabled
 * until the agree row toggles the checkbox on, so unbindThirdAccount runs only after consent.
 * Unbinding reads the cached account for the type extra and posts its ids with the session's
 * country code to the unbind endpoint. On success it marks the cached copy with status 99, saves
 * it and broadcasts ACTION_REMOVE_BIND. clearSession stops uploads, logs out and, after a short
 * delay, closes other activities and opens login.
 */
package com.norvilia.loveyou.module.setting.bind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalriria.dblib.android.ThirdAccount;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.cache.ThirdAccountCache;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageSize;
import com.norvilia.loveyou.module.upload.controller2.UploadController;
import com.norvilia.loveyou.ui.imageview.CircleTextImageView;
import com.norvilia.loveyou.utils.LogoutUtils;

import java.util.List;

import org.json.JSONObject;

public class ForceUnBindActivity extends BaseBarActivity {

    private ImageView checkBox;
    private TextView sureButton;

    private int type;

    /**
     * Keeps checkbox selection and button enablement in lockstep. The agree click passes the
     * inverse of the current selection, so each tap flips both together.
     */
    private void updateSureState(boolean canSure) {
        checkBox.setSelected(canSure);
        sureButton.setEnabled(canSure);
    }

    private void unbindThirdAccount() {

        // This dialog is dismissed in the request's onSuccess, or right away in the else branch
        // when no cached account matches the type.
        LoadingDialog.showLoading(this, "正在请求", true);
        final ThirdAccount account = ThirdAccountCache.getInstance(this).findByLoginType(type);

        if (account != null) {

            Params params = new Params();
            params.put("open_id", account.getOpenId());
            params.put("login_type", account.getLoginType().intValue());
            params.put("union_id", account.getUnionId());
            params.put("nation_code", UserSession.getCountryCode());

            HTTP_REQUEST.UNBIND_THIRD.execute(params, new ErrorToastCallback() {
                @Override
                public void onSuccess() {
                    LoadingDialog.dismissLoading();
                }

                @Override
                public void onSuccessData(JSONObject json) {
                    switch (type) {
                        case 2: // WeChat
                            EventAgent.logEvent("SETTING_REMOVE_WEIXIN2");
                            break;
                        case 3: // QQ
                            EventAgent.logEvent("SETTING_REMOVE_QQ2");
                            break;
                    }
                    // The account stays in the cache with status 99 rather than being removed.
                    // listValid then decides what follows: any remaining entry just finishes this
                    // screen, while null or an empty list logs the removal event and clears the
                    // session.
                    account.setStatus(99);
                    ThirdAccountCache.getInstance(getBaseActivity()).saveAccount(account);
                    sendBroadcast(new Intent("ACTION_REMOVE_BIND"));
                    List<ThirdAccount> vainList = ThirdAccountCache.getInstance(getBaseActivity()).listValid();
                    if (vainList != null && vainList.size() > 0) {
                        finish();
                    } else {
                        EventAgent.logEvent("SETTING_REMOVE_ACCOUNT2");
                        clearSession();
                    }
                }
            });

        } else {
            LoadingDialog.dismissLoading();
        }
    }

    private void clearSession() {
        // stop uploads
        if (getUploadService() != null) {
            getUploadService().stopSelf();
            // Clearing the controller's service reference and pausing uploads go together with
            // stopping the service, and all three are skipped when getUploadService returns null.
            UploadController.checkService = null;
            UploadController.pauseUploads();
        }
        UserSession.logout();
        // The 200 ms delay runs the activity teardown after logout. finishOtherActivities spares
        // this activity, which then opens login and finishes itself last.
        postDelayedSafe(new Runnable() {
            @Override
            public void run() {
                getLoveApplication().finishOtherActivities(ForceUnBindActivity.this);
                LogoutUtils.openLogin(getBaseActivity());
                finish();
            }
        }, 200L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_force_unbind_view);
        bindUploadService();
        setViewsVisible(new Integer[]{R.id.action_back});
        setActionTitleRes(R.string.force_bind_sure_title);

        CircleTextImageView userIcon = findView(R.id.user_icon);
        TextView userName = findView(R.id.user_name);
        ImageLoader.getInstance().displayPlaceholder(userIcon, ImageSize.SIZE_S, UserSession.getAvatar(), R.drawable.ic_default_icon);
        userName.setText(UserSession.getNickName());

        type = getIntent().getIntExtra("type", 0);

        checkBox = findView(R.id.checkbox);
        sureButton = findViewWithClick(R.id.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindThirdAccount();
            }
        });
        findViewWithClick(R.id.agree, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSureState(!checkBox.isSelected());
            }
        });
        // Starts unticked, so a freshly opened screen cannot unbind until the user taps agree.
        updateSureState(false);

    }


}
