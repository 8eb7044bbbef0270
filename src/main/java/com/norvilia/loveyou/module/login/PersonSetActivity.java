/*
 * A profile setup screen shown after registration, where the user sets an avatar, nickname, sex
 * and birthday before entering the home page. The values are kept in fields seeded from
 * UserSession, and every change goes through refreshUi. refreshUi redraws the rows and enables
 * confirm only when both nickname and birthday are non-empty. The picked avatar is uploaded with
 * QiNiuManager and its key is kept for submission. The nickname comes back from
 * ModifyNameActivity, while sex and birthday come from reusable popups. Submitting sends
 * everything through ProfileUpdater, then saves the user and account locally, opens the home page
 * and broadcasts ACTION_LOGIN_SUCCESS.
 */
package com.norvilia.loveyou.module.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.dalriria.config.Logger;
import com.dalriria.dblib.android.Account;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.cache.AccountCache;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.common.WMTextView;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.model.UserInfo;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageOptions;
import com.norvilia.loveyou.module.app.services.QiNiuManager;
import com.norvilia.loveyou.module.home.HomePageActivity;
import com.norvilia.loveyou.module.media.album.PhotosSelectActivity;
import com.norvilia.loveyou.module.setting.BirthdayPopup;
import com.norvilia.loveyou.module.setting.ModifyNameActivity;
import com.norvilia.loveyou.module.setting.SexPopup;
import com.norvilia.loveyou.module.setting.profile.ProfileUpdater;
import com.norvilia.loveyou.ui.imageview.CircleImageView;
import com.norvilia.loveyou.utils.FileUtils;
import com.norvilia.loveyou.utils.GenderUtils;
import com.norvilia.loveyou.utils.KeyboardUtil;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;
import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public class PersonSetActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView avatarView;//头像

    private WMTextView nickView;//昵称

    private SexPopup sexDialog;
    private BirthdayPopup birthdayDialog;
    private WMTextView confirmButton;

    /**
     * 0x21 (33) identifies the nickname editor result. The avatar picker uses the literal 17, so
     * the two results cannot be confused.
     */
    private final int nickRequestCode = 0x21;

    /**
     * photoUrl holds the upload key sent as "photo", and avatarUrl holds what is displayed. Both
     * start as the session avatar. A failed upload clears only photoUrl, so the old image stays on
     * screen while the submission sends an empty photo.
     */
    private String photoUrl = "";
    private String nickname = "";
    private int sex = 0;
    private String birthday = "";
    private String avatarUrl = "";

    /**
     * A null content is turned into "" before display, and a row missing either child view is
     * partly skipped without error.
     */
    private void setItemRow(int resId, String title, String content) {
        View layout = findViewById(resId);
        if (content == null) {
            content = "";
        }

        TextView tv = findChildView(layout, R.id.item_name);
        if (tv != null) {
            tv.setText(title);
        }

        tv = findChildView(layout, R.id.item_message);
        if (tv != null) {
            tv.setText(content);
        }
    }

    /**
     * On a successful upload, avatarUrl becomes the local path so the picked image shows at once,
     * and photoUrl becomes the returned key. The crop flag is passed straight through to the
     * uploader.
     */
    private void uploadAvatar(final String path, boolean crop) {
        QiNiuManager.getInstance().uploadImage(this, path, new QiNiuManager.UploadCallback() {
            @Override
            public void onUploaded(String key, ResponseInfo info) {
                Logger.debugLog("info:" + info.toString());
                if (info.isOK()) {
                    avatarUrl = path;
                    photoUrl = key;
                    refreshUi();
                } else {
                    photoUrl = "";
                }
            }
        }, crop);
    }


    /**
     * Fades and slides the avatar 400 pixels vertically over 200 ms. fillAfter holds the end
     * frame, and the visibility change at the end makes a hidden avatar GONE so its space is
     * freed. The keyboard listener hides it while the keyboard is shown.
     */
    private void animateAvatar(final boolean visible) {

        Animation alphaVisible = new AlphaAnimation(0f, 1f);
        Animation translateVisible = new TranslateAnimation(0, 0, -400, 0);
        Animation alphaInvisible = new AlphaAnimation(1f, 0f);
        Animation translateInvisible = new TranslateAnimation(0, 0, 0, -400);

        AnimationSet animationSet = new AnimationSet(true);
        if (visible) {
            animationSet.addAnimation(alphaVisible);
            animationSet.addAnimation(translateVisible);
        } else {
            animationSet.addAnimation(alphaInvisible);
            animationSet.addAnimation(translateInvisible);
        }

        animationSet.setFillAfter(true);
        animationSet.setDuration(200);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (visible) {
                    avatarView.setVisibility(View.VISIBLE);
                } else {
                    avatarView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        avatarView.startAnimation(animationSet);
    }

    /**
     * nickView is the message TextView inside the nickname row. submitRegistration reads the
     * nickname from it rather than from the nickname field, and refreshUi keeps the two in step.
     */
    private void initViews() {
        avatarView = findViewWithClick(R.id.setup_avatar, this);
        nickView = findChildView(findView(R.id.nick_layout), R.id.item_message);
        confirmButton = findViewWithClick(R.id.sure, this);
        findViewWithClick(R.id.nick_layout,this);
        findViewWithClick(R.id.sex_layout,this);
        findViewWithClick(R.id.birthday_layout,this);

        nickname = UserSession.getNickName();
        sex =  UserSession.getSex();
        birthday = UserSession.getBirthday();
        // Both fields start from the same session avatar, so an unchanged avatar is resubmitted
        // as-is.
        photoUrl = avatarUrl = UserSession.getAvatar();

        refreshUi();

        listenKeyboard();
    }

    private void refreshUi() {
        ImageLoader.getInstance().display(avatarView, new ImageOptions().ofUrl(avatarUrl));
        setItemRow(R.id.nick_layout, getString(R.string.nick), nickname);
        setItemRow(R.id.sex_layout, getString(R.string.setting_sex), GenderUtils.getGenderText(sex));
        setItemRow(R.id.birthday_layout, getString(R.string.setting_birthday), birthday);

        // Sex and avatar are optional. For example, nickname "A" with an empty birthday keeps
        // confirm disabled.
        confirmButton.setEnabled(!StringUtils.isEmptyOrNull(nickname) && !StringUtils.isEmptyOrNull(birthday));
    }

    private void listenKeyboard() {
        KeyboardUtil.addKeyboardListener(this, new KeyboardUtil.KeyboardListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean visible) {
                animateAvatar(!visible);
            }
        });
    }

    /**
     * Only builds the popup and its confirm listener. onClick creates it once, sets the current
     * sex and shows it.
     */
    private void showSexDialog() {
        sexDialog = new SexPopup(this);
        sexDialog.setSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexDialog.dismiss();
                sex = sexDialog.getSex();
                EventAgent.logEvent("EVENT_REGISTER_CHENAGE_SEX2");
                refreshUi();
            }
        });
    }

    /**
     * Builds the popup once. onClick sets the stored date on it and shows it.
     */
    private void showBirthdayDialog() {
        birthdayDialog = new BirthdayPopup(this);
        birthdayDialog.setSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthdayDialog.dismiss();
                birthday = birthdayDialog.getDate();
                EventAgent.logEvent("EVENT_REGISTER_CHENAGE_BIRTHDAY2");
                refreshUi();
            }
        });

    }

    /**
     * 头像选择
     */
    public void pickAvatar() {
        Intent intent = new Intent(PersonSetActivity.this, PhotosSelectActivity.class);
        // Requests a cropped image; result code 17 is matched in onActivityResult.
        intent.putExtra("crop", true);
        intent.putExtra("crop_type", 0);
        startActivityForResult(intent,
                17);
    }

    /**
     * 完成注册
     */
    public void submitRegistration() {

        LoadingDialog.showLoading(this, getString(R.string.registering), false);
        Params params = new Params();

        params.put("uid", UserSession.getUserId());
        // The nickname is trimmed and taken from the displayed row.
        params.put("nick_name", StringUtils.trimOrEmpty(nickView.getText().toString()));
        params.put("photo", photoUrl);
        params.put("sex", sex);
        params.put("birthday", birthday);

        ProfileUpdater.updateProfile(params, new ErrorToastCallback() {
            @Override
            public void onComplete() {
                LoadingDialog.dismissLoading();
            }

            @Override
            public void onSuccess(JSONObject o) {
                // If parsing yields null, nothing is saved and a red register_fail toast is shown.
                UserInfo info = ResponseParser.parseUserInfo(o.toString());
                if (info != null) {
                    UserSession.saveUserInfo(info);

                    // A cached account only gets its timestamp refreshed. A new one gets the
                    // mobile, the uid and status 1, and is then saved either way.
                    Account account = AccountCache.getInstance(PersonSetActivity.this).findByAccount(info.getUid());
                    if (account == null) {
                        account = new Account();
                        account.setMobile(info.mobile);
                        account.setAccount(info.getUid());
                        account.setStatus(1);
                    } else {
                        account.setLastTimestamp(System.currentTimeMillis());
                    }

                    AccountCache.getInstance(PersonSetActivity.this).saveAccount(account);
                    startActivity(new Intent(PersonSetActivity.this, HomePageActivity.class));
                    // This is the same action registered as a finish action in onCreate.
                    sendBroadcast(new Intent("ACTION_LOGIN_SUCCESS"));
                    EventAgent.logEvent("EVENT_REGISTER_THIRD_PART2");
                } else {
                    ToastUtils.showLayoutMessageById(R.layout.toast_red, R.string.register_fail, 0);
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_set_view);
        setLockOnResume(false);
        onFlagChanged(true);
        registerFinishReceiver(new String[]{"ACTION_LOGIN_SUCCESS"});
        initViews();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results and results without data are ignored.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            if (requestCode == 17) {
                // The returned URI is turned into a file path before the cropped upload.
                uploadAvatar(FileUtils.getFilePath(this, intent.getData()), true);
                EventAgent.logEvent("EVENT_CHANGE_AVATAR2");
            }else if (requestCode == nickRequestCode) {
                // A missing extra gives null, which setItemRow shows as an empty row.
                nickname = intent.getStringExtra("nickname");
                EventAgent.logEvent("EVENT_REGISTER_CHENAGE_NICK2");
                refreshUi();
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setup_avatar:
                pickAvatar();
                break;
            case R.id.nick_layout:
                // Passes the currently shown nickname so the editor opens with it.
                ModifyNameActivity.startForRegister(this, nickView.getText().toString(), nickRequestCode);
                break;
            case R.id.sex_layout:
                if (sexDialog == null) {
                    showSexDialog();
                }
                // The popup is reset to the stored sex on each open, so it always starts from the
                // saved value.
                sexDialog.setSex(sex);
                if (!sexDialog.isShowing()) {
                    sexDialog.show();
                }
                break;
            case R.id.birthday_layout:
                if (birthdayDialog == null) {
                    showBirthdayDialog();
                }
                // Splits a birthday of the form year-month-day; for example "1990-5-12" sets 1990,
                // 5 and 12. Any other number of parts leaves the popup's date unchanged.
                if (!TextUtils.isEmpty(birthday)) {
                    String[] strings = birthday.split("-");
                    if (strings.length == 3) {
                        birthdayDialog.setDate(Integer.parseInt(strings[0]), Integer.parseInt(strings[1]), Integer.parseInt(strings[2]));
                    }
                }
                if (!birthdayDialog.isShowing()) {
                    birthdayDialog.show();
                }
                break;
            case R.id.sure:
                submitRegistration();
                break;

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never closes this screen. It moves the task to the background and returns that
        // call's result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return moveTaskToBack(true);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
