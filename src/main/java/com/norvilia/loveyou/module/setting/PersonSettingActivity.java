/*
 * Shows the user's profile rows (avatar, nickname, birthday, sex and read-receipt switch), filling
 * each row's child views from UserSession. Taps open a photo picker, a nickname screen or popups.
 * Each popup sends one field through ProfileUpdater and, once data comes back, writes the value
 * into UserSession and redraws the row. An avatar change chains a token request, an upload through
 * QiNiuManager and a profile update, then broadcasts ACTION_SELF_UPDATE. This screen listens for
 * that broadcast itself and redraws the avatar from UserSession.
 */
package com.norvilia.loveyou.module.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.model.QNToken;
import com.norvilia.loveyou.module.app.services.QiNiuManager;
import com.norvilia.loveyou.module.media.album.PhotosSelectActivity;
import com.norvilia.loveyou.module.setting.profile.ProfileUpdater;
import com.norvilia.loveyou.ui.imageview.CircleImageView;
import com.norvilia.loveyou.ui.view.SwitchView;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.loveyou.utils.UserSyncUtils;
import com.norvilia.loveyou.utils.GenderUtils;
import com.norvilia.loveyou.utils.FileUtils;
import com.norvilia.loveyou.app.config.ApiConfig;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.List;

import org.json.JSONObject;

public class PersonSettingActivity extends BaseBarActivity implements View.OnClickListener {

    /**
     * Request codes that tell onActivityResult which launched screen is returning.
     */
    private final int REQUEST_CROP_AVATAR = 0X11;
    private final int REQUEST_NICKNAME = 0X21;

    /**
     * Writes a title and value into a row's item_name and item_message children, skipping either
     * one if absent. A null value is shown as an empty string.
     */
    private void setItemText(int viewId, String title, String message) {
        if (message == null) {
            message = "";
        }
        TextView name = (TextView) this.findChildView(this.findViewById(viewId), R.id.item_name);
        if (name != null) {
            name.setText(title);
        }
        TextView nameVal = (TextView) this.findChildView(this.findViewById(viewId), R.id.item_message);
        if (nameVal != null) {
            nameVal.setText(message);
        }
    }

    /**
     * Sets the row title and the switch's opened state without triggering the state listener
     * attached in initListeners.
     */
    private void setItemSwitch(int viewId, String title, boolean open) {
        TextView name = (TextView) this.findChildView(this.findViewById(viewId), R.id.item_name);
        if (name != null) {
            name.setText(title);
        }

        SwitchView switchView = (SwitchView) this.findChildView(this.findViewById(viewId), R.id.item_switch);
        if (switchView != null) {
            switchView.setOpened(open);
        }
    }


    public static void start(Context context) {
        context.startActivity(new Intent(context, PersonSettingActivity.class));
    }

    /**
     * Fills a row's title and loads the avatar address into its item_icon view, passing
     * ic_default_icon as the default image.
     */
    private void setItemAvatar(int viewId, String title, String avatar) {
        TextView name = (TextView) this.findChildView(this.findViewById(viewId), R.id.item_name);
        if (name != null) {
            name.setText(title);
        }
        ((CircleImageView) this.findChildView(this.findViewById(viewId), R.id.item_icon)).loadImage(avatar, R.drawable.ic_default_icon);
    }


    /**
     * Steps run in order, each from the previous one's success: get upload tokens, upload the
     * local file, save the uploaded key as the profile "photo" field, then refresh the row and
     * broadcast. The loading dialog opens here and is dismissed on each failure branch or when the
     * profile update succeeds.
     */
    private void uploadAvatar(final String avatar) {
        final Params params = new Params();
        params.put("size", 1);
        params.put("type", 1);
        LoadingDialog.showLoading(getBaseActivity(), "头像上传中", true);
        HTTP_REQUEST.TOKEN_GENERATE.execute(params, new ErrorToastCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                ToastUtils.showToast(errorMessage);
                LoadingDialog.dismissLoading();
            }

            @Override
            public void onSuccessData(JSONObject responseJson) {
                // Stops without touching any views when the screen is already finishing or
                // destroyed.
                if (isFinishingOrDestroyed()) {
                    return;
                }

                // A null or empty token list counts as failure. Otherwise only the first entry is
                // used, its photo as the storage key and its token for the upload.
                final List<QNToken> list = ResponseParser.parseQNTokens(responseJson.toString());
                if (list == null || list.size() <= 0) {
                    ToastUtils.showToast(getString(R.string.setting_modify_avatar_fail));
                    LoadingDialog.dismissLoading();
                    return;
                }
                QiNiuManager.getInstance().upload(avatar, list.get(0).photo, list.get(0).token, new UpCompletionHandler() {
                    @Override
                    public void complete(String s, ResponseInfo response, JSONObject jsonObject) {
                        // Only an OK upload response goes on to store the key. Any other response
                        // shows the avatar-failure toast and closes the loading dialog.
                        if (response.isOK()) {
                            ProfileUpdater.updateProfileField("photo", list.get(0).photo, new ErrorToastCallback() {
                                @Override
                                public void onSuccess() {
                                    if (isFinishingOrDestroyed()) {
                                        return;
                                    }
                                    LoadingDialog.dismissLoading();
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    if (isFinishingOrDestroyed()) {
                                        return;
                                    }
                                    ToastUtils.showToast(getString(R.string.setting_modify_avatar_fail));
                                }

                                @Override
                                public void onSuccessData(JSONObject responseJson) {
                                    if (isFinishingOrDestroyed()) {
                                        return;
                                    }
                                    setItemAvatar(R.id.setting_avatar, PersonSettingActivity.this.getString(R.string.setting_avatar), "file://" + avatar);
                                    UserSyncUtils.updatePhoto(ApiConfig.QiNiu_Header + list.get(0).photo);
                                    PersonSettingActivity.this.sendBroadcast(new Intent("ACTION_SELF_UPDATE"));
                                }
                            });
                        } else {
                            ToastUtils.showToast(getString(R.string.setting_modify_avatar_fail));
                            LoadingDialog.dismissLoading();
                        }

                    }
                }, null);
            }
        });
    }

    /**
     * Routes row clicks to onClick. The receipt row has no case there, so its setting is changed
     * only through the switch listener below.
     */
    private void initListeners() {
        this.findViewWithClick(R.id.setting_avatar, this);
        this.findViewWithClick(R.id.setting_nickname, this);
        this.findViewWithClick(R.id.setting_sex, this);
        this.findViewWithClick(R.id.setting_birth, this);
        this.findViewWithClick(R.id.setting_receipt, this);
        ((SwitchView) this.findChildView(this.findViewById(R.id.setting_receipt), R.id.item_switch)).setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onSwitchOn(View v) {
                ((SwitchView) PersonSettingActivity.this.findChildView(PersonSettingActivity.this.findViewById(R.id.setting_receipt), R.id.item_switch)).setOpened(true);
                EventAgent.logEvent("SETTING_OPEN_MSG_READ_CALLBACK2");
                UserSession.setImReadBack(true);
            }

            @Override
            public void onSwitchOff(View v) {
                ((SwitchView) PersonSettingActivity.this.findChildView(PersonSettingActivity.this.findViewById(R.id.setting_receipt), R.id.item_switch)).setOpened(false);
                UserSession.setImReadBack(false);
            }
        });
        // Any ACTION_SELF_UPDATE broadcast, including the one from uploadAvatar, redraws the
        // avatar row from UserSession.getAvatar().
        this.registerFilteredReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setItemAvatar(R.id.setting_avatar, PersonSettingActivity.this.getString(R.string.setting_avatar), UserSession.getAvatar());
            }
        }, new String[]{"ACTION_SELF_UPDATE"});
    }

    /**
     * Created on first use and then reused. Its confirm listener is set again on each show so it
     * closes over the current activity.
     */
    SexPopup sexDialog;

    private void showSexDialog() {
        if (sexDialog == null) {
            sexDialog = new SexPopup(this);
        }

        sexDialog.setSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sexDialog.dismissWithAnimation(new Runnable() {
                    @Override
                    public void run() {
                        // The chosen sex is read after the dismiss animation ends. UserSession and
                        // the row change only after the server returns data, and the text comes
                        // from GenderUtils.
                        final int sex = sexDialog.getSex();
                        LoadingDialog.showLoadingText(PersonSettingActivity.this, PersonSettingActivity.this.getString(R.string.setting_modify_sex_ing));
                        ProfileUpdater.updateProfileField("sex", String.valueOf(sex), new ErrorToastCallback() {
                            @Override
                            public void onSuccess() {
                                LoadingDialog.dismissLoading();
                            }

                            @Override
                            public void onSuccessData(JSONObject responseJson) {
                                UserSession.setSex(sex);
                                PersonSettingActivity.this.setItemText(R.id.setting_sex, PersonSettingActivity.this.getString(R.string.setting_sex), GenderUtils.getGenderText(UserSession.getSex()));
                            }
                        });
                    }
                });
            }
        });

        sexDialog.setSex(UserSession.getSex());

        // A repeated tap while the popup is open does not show it again, but it does re-apply the
        // selection from UserSession.
        if (!sexDialog.isShowing()) {
            sexDialog.show();
        }
    }


    BirthdayPopup birthdayDialog;

    private void showBirthdayDialog() {
        if (birthdayDialog == null) {
            birthdayDialog = new BirthdayPopup(this);
        }

        birthdayDialog.setSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                birthdayDialog.dismissWithAnimation(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.showLoadingText(PersonSettingActivity.this, PersonSettingActivity.this.getString(R.string.setting_modify_birthday_ing));

                        // The popup's date string is sent as-is and, on success, stored and shown
                        // exactly as sent.
                        final String date = birthdayDialog.getDate();
                        ProfileUpdater.updateProfileField("birthday", "" + date, new ErrorToastCallback() {
                            @Override
                            public void onSuccess() {
                                LoadingDialog.dismissLoading();
                            }

                            @Override
                            public void onSuccessData(JSONObject responseJson) {
                                UserSession.setBirthday(date);
                                PersonSettingActivity.this.setItemText(R.id.setting_birth, PersonSettingActivity.this.getString(R.string.setting_birthday), UserSession.getBirthday());
                            }
                        });

                    }
                });
            }
        });

        // A stored birthday such as "1995-07-21" splits into three parts and presets the picker to
        // 1995, 7, 21. Any other shape leaves the picker's date unchanged.
        if (!TextUtils.isEmpty(UserSession.getBirthday())) {
            String[] dateArray = UserSession.getBirthday().split("-");
            if (dateArray.length == 3) {
                birthdayDialog.setDate(Integer.parseInt(dateArray[0]), Integer.parseInt(dateArray[1]), Integer.parseInt(dateArray[2]));
            }
        }

        if (!birthdayDialog.isShowing()) {
            birthdayDialog.show();
        }
    }


    /**
     * 头像选择跳转
     */
    public void pickAvatar() {
        // Opens the photo picker with cropping requested. The picked image comes back to
        // onActivityResult under REQUEST_CROP_AVATAR.
        Intent intent = new Intent(this, PhotosSelectActivity.class);
        intent.putExtra("crop", true);
        intent.putExtra("crop_type", 0);
        startActivityForResult(intent, REQUEST_CROP_AVATAR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled. An avatar result turns the returned Uri into a file path and
        // uploads it. A nickname result re-reads the nickname from UserSession rather than from
        // the returned intent.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CROP_AVATAR:
                    if (data != null) {
                        String gallery = FileUtils.getFilePath(this, data.getData());
                        uploadAvatar(gallery);
                    }
                    break;
                case REQUEST_NICKNAME:
                    setItemText(R.id.setting_nickname, PersonSettingActivity.this.getString(R.string.setting_nickname), UserSession.getNickName());
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_avatar:
                pickAvatar();
                break;
            case R.id.setting_nickname:
                // The current nickname goes along as origin_nickname, and the result comes back
                // under REQUEST_NICKNAME.
                Intent intent = new Intent(PersonSettingActivity.this, ModifyNameActivity.class);
                intent.putExtra("origin_nickname", UserSession.getNickName());
                startActivityForResult(intent, REQUEST_NICKNAME);
                break;
            case R.id.setting_birth:
                showBirthdayDialog();
                break;
            case R.id.setting_sex:
                showSexDialog();
                break;
        }
    }

    /**
     * Fills every row from UserSession before initListeners attaches the click, switch and
     * broadcast handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_setting_person_view);
        setViewsVisible(new Integer[]{R.id.action_back});
        setTitle(getString(R.string.setting_person_message));
        setItemAvatar(R.id.setting_avatar, PersonSettingActivity.this.getString(R.string.setting_avatar), UserSession.getAvatar());
        setItemText(R.id.setting_nickname, PersonSettingActivity.this.getString(R.string.setting_nickname), UserSession.getNickName());
        setItemText(R.id.setting_birth, PersonSettingActivity.this.getString(R.string.setting_birthday), UserSession.getBirthday());
        setItemText(R.id.setting_sex, PersonSettingActivity.this.getString(R.string.setting_sex), GenderUtils.getGenderText(UserSession.getSex()));
        setItemSwitch(R.id.setting_receipt, PersonSettingActivity.this.getString(R.string.setting_readed_receipt), UserSession.isImReadBack());
        initListeners();
    }
}
