/*
 * Settings screen for the group whose id arrives in the "group_id" extra. refreshGroup reads the
 * group and the user's own membership from the caches and fills the name, background and hide
 * rows, and it runs again whenever an "ACTION_UPDATE_GROUP" broadcast arrives. A new background
 * can come from the album, from the camera followed by a crop, or from a template picker. Each
 * choice ends in updateGroupSettings on a cloned group, a cache save and that broadcast. Hiding
 * requires a bound mobile number, and leaving the group requires the background count of other
 * spaces done in onCreate.
 */
package com.norvilia.loveyou.module.group.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.dalriria.dblib.android.Group;
import com.dalriria.dblib.android.GroupMember;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.cache.GroupCache;
import com.norvilia.loveyou.cache.GroupMemberCache;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.model.ImageInfo;
import com.norvilia.loveyou.model.WMHouseTemplate;
import com.norvilia.loveyou.module.app.services.FileCacheManager;
import com.norvilia.loveyou.module.app.services.QiNiuManager;
import com.norvilia.loveyou.module.crop.PicCropActivity;
import com.norvilia.loveyou.module.group.service.GroupRequests;
import com.norvilia.loveyou.module.login.BindMobileActivity;
import com.norvilia.loveyou.module.media.album.PhotosSelectActivity;
import com.norvilia.loveyou.module.template.PictureTemplateActivity;
import com.norvilia.loveyou.ui.dialog.MessageDialog;
import com.norvilia.loveyou.ui.imageview.UrlImageView;
import com.norvilia.loveyou.ui.view.SwitchView;
import com.norvilia.loveyou.utils.FileUtils;
import com.norvilia.loveyou.utils.GroupUtils;
import com.norvilia.loveyou.utils.ImageUtils;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;
import com.qiniu.android.http.ResponseInfo;

import java.util.List;

import org.json.JSONObject;

public class GroupSettingActivity extends BaseBarActivity implements View.OnClickListener {

    /**
     * Reloaded on every refreshGroup, even when that method returns early, so these hold whatever
     * the caches returned last, including null.
     */
    private Group group;
    private GroupMember groupMember;
    private String groupId;
    private UrlImageView backgroundView;
    /**
     * The value last sent, or about to be sent, to the server: an upload key or a template photo.
     * refreshGroup resets it from the cache, and a failed upload clears it.
     */
    private String backgroundUrl;
    /**
     * Kept across recreation through onSaveInstanceState and onCreate, so the camera result can
     * still find its file after the activity is rebuilt.
     */
    private Uri captureUri;

    /**
     * One request code serves two paths: the album started with crop flags, and PicCropActivity
     * after a camera shot. onActivityResult reads both results through data.getData().
     */
    private final int REQUEST_CROP = 48;
    private final int REQUEST_CAPTURE = 49;

    /**
     * Written by the background task in checkOtherGroups and read in onClick; until that task
     * finishes it stays false, so exit is refused.
     */
    private boolean hasOtherSpaces = false;

    /**
     * Each settings row is a layout that contains item_name, and sometimes item_message or
     * item_switch, children looked up inside the row's view.
     */
    private void setItemName(int viewId, String message) {
        ((TextView) findChildView(findViewById(viewId), R.id.item_name)).setText(message);
    }

    private void setItemNameAndMessage(int viewId, String name, String message) {
        ((TextView) findChildView(findViewById(viewId), R.id.item_name)).setText(name);
        ((TextView) findChildView(findViewById(viewId), R.id.item_message)).setText(message);
    }

    private void setItemSwitch(int viewId, String name, boolean switchOn) {
        ((TextView) findChildView(findViewById(viewId), R.id.item_name)).setText(name);
        SwitchView switchView = findChildView(findViewById(viewId), R.id.item_switch);
        // The switch is set only when its state differs from the cached one, so a refresh with the
        // same state leaves the view as it is.
        if (switchView.isOpened() != switchOn) {
            switchView.setOpened(switchOn);
        }
    }

    /***
     * 上传群背景
     *
     * @param file
     */
    private void uploadBackground(final String file) {
        QiNiuManager.getInstance().uploadImage(this, file, new QiNiuManager.UploadCallback() {
            @Override
            public void onUploaded(final String key, ResponseInfo info) {
                // Only when info.isOK() holds is the key sent to the server. Otherwise backgroundUrl
                // is cleared to "".
                if (info.isOK()) {
                    backgroundUrl = key;
                    // The new background goes on the copy that GroupUtils.cloneGroup returns, and
                    // only that copy is saved, and only after the server accepts the change.
                    final Group copy = GroupUtils.cloneGroup(group);
                    copy.setGroupBackground(backgroundUrl);
                    GroupRequests.updateGroupSettings(GroupSettingActivity.this, copy, groupMember, new EmptyResponseCallback() {
                        @Override
                        public void onSuccessData(JSONObject object) {
                            // The server stores the upload key, but the cached copy gets the local
                            // file path, so later refreshes show the file already on the device.
                            // The broadcast then makes refreshGroup reload from the cache.
                            copy.setGroupBackground(file);///本地做完缓存
                            GroupCache.getInstance(GroupSettingActivity.this).saveGroup(copy);
                            GroupSettingActivity.this.sendBroadcast(new Intent("ACTION_UPDATE_GROUP"));
                            EventAgent.logEvent("EVENT_MUTUAL_CHANGE_BG2");
                        }
                    });
                } else {
                    // On a failed upload nothing is sent to the server, but the preview set below
                    // stays on screen.
                    backgroundUrl = "";
                }
            }
        }, true);
        // The preview switches to the local file at once, before the upload callback runs.
        backgroundView.setUrl("file://" + file);
    }

    /**
     * 检测所有的房间.
     */
    private void checkOtherGroups() {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. This group is one of the joined or hidden ones; any
                // further one counts as another space.
                List<Group> joinedGroups = GroupCache.getInstance(getBaseActivity()).listJoinedGroups();
                List<Group> hiddenGroups = GroupCache.getInstance(getBaseActivity()).listHiddenGroups();
                // The current group is in one of these lists, so one joined and no hidden group
                // gives 1 and false, while two in total gives true.
                hasOtherSpaces = joinedGroups.size() + hiddenGroups.size() > 1;
            }
        });


    }

    private void initViews() {

        backgroundView = findView(R.id.group_background);
        findViewWithClick(R.id.setting_group_name, this);
        findViewWithClick(R.id.setting_group_background, this);
        findViewWithClick(R.id.exit_group, this);

        SwitchView hideSpace = findChildView(findViewById(R.id.setting_hide_switch), R.id.item_switch);
        {
            hideSpace.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

                private void toggleHideSpace(final boolean switchOn) {

                    // 先检测绑定手机号, 再切换群状态

                    if (StringUtils.isEmptyOrNull(UserSession.getMobile())) {

                        final MessageDialog dialog = new MessageDialog(GroupSettingActivity.this);
                        dialog.setDialogTitleRes(R.string.hide_space2).
                                setMessageRes(R.string.hide_space_after_band_mobile).
                                setCancelButtonRes(R.string.think_again, null).
                                setSureButtonRes(R.string.go_band_mobile, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(GroupSettingActivity.this, BindMobileActivity.class);
                                        intent.putExtra("from", 10);
                                        startActivity(intent);
                                    }
                                }).show();

                        return;
                    }

                    // The request sends the inverse of the new switch state. The row is set to
                    // switchOn only in the success callback, after the server has answered.
                    GroupRequests.setGroupHidden(GroupSettingActivity.this, group.getGroupId(), !switchOn, new EmptyResponseCallback()
                    {
                        @Override
                        public void onSuccessData(JSONObject jsonObject)
                        {
                            super.onSuccessData(jsonObject);
                            ((SwitchView)findChildView(findViewById(R.id.setting_hide_switch), R.id.item_switch)).setOpened(switchOn);
                        }
                    });
                }

                @Override
                public void onSwitchOn(View view) {

                    toggleHideSpace(true);
                    // Logged on each switch-on, even when the request is skipped because no mobile
                    // is bound.
                    EventAgent.logEvent("EVENT_MUTUAL_HIDE_SPACE2");
                }

                @Override
                public void onSwitchOff(View view) {
                    toggleHideSpace(false);
                }
            });
        }
        // This activity sends "ACTION_UPDATE_GROUP" itself after each save, so its own changes
        // also reach refreshGroup through this receiver.
        registerFilteredReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshGroup();
            }
        }, new String[]{"ACTION_UPDATE_GROUP"});

        refreshGroup();
    }

    private void refreshGroup() {
        group = GroupCache.getInstance(this).findByGroupId(groupId);
        groupMember = GroupMemberCache.getInstance(this).findSelfInGroup(groupId);
        // Nothing is drawn for a missing group, a missing membership or a status of 90 or more.
        // After an exit sets status 99, for example, the rows keep their old contents.
        if (group == null || group.getStatus() >= 90 || groupMember == null) {
            return;
        }
        setActionTitleRes(R.string.group_setting);
        backgroundView.setUrl(group.getGroupBackground());
        setItemNameAndMessage(R.id.setting_group_name, getString(R.string.group_name), StringUtils.isEmptyOrNull(group.getGroupName()) ? getString(R.string.default_group_name) : group.getGroupName());
        setItemName(R.id.setting_group_background, getString(R.string.change_background));
        // The switch shows on exactly when the cached member status is Group.STATUS_HIDE.
        setItemSwitch(R.id.setting_hide_switch, getString(R.string.hide_space_and_quiet), group.getMember_status() == Group.STATUS_HIDE);

        // After a local upload this is the cached file path from uploadBackground rather than the
        // server key.
        backgroundUrl = group.getGroupBackground();
    }

    /**
     * 打开相册选择图片.
     */
    public void openAlbum() {
        Intent intent = new Intent(this, PhotosSelectActivity.class);
        // Asks the album to crop the picked image, so its result comes back under REQUEST_CROP.
        intent.putExtra("crop", true);
        intent.putExtra("crop_type", 1);
        startActivityForResult(intent, REQUEST_CROP);
    }

    /***
     * 开启相机拍摄.
     */
    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        captureUri = FileCacheManager.getInstance(this).newCameraUri();
        // A null URI from the file cache means there is no place to write the shot, so the camera
        // is not opened.
        if (captureUri == null) {
            ToastUtils.showToast("请检查SD卡");
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        // Starting only when some activity handles the capture intent keeps startActivityForResult
        // from failing on devices without a camera app.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } else {
            ToastUtils.showToast("无法启动");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled picker or camera changes
        // nothing.
        if (resultCode == RESULT_OK) {
            // 18 is the request code the template picker is started with in onClick. Type 0
            // returns a local path that is uploaded like a crop, and type 1 returns a
            // WMHouseTemplate.
            if (requestCode == 18) {
                if (data.getIntExtra("type", -1) == 0) {
                    uploadBackground(data.getStringExtra("path"));
                } else if (data.getIntExtra("type", -1) == 1) {
                    WMHouseTemplate template = data.getParcelableExtra("houseTemplate");
                    if (template != null) {
                        // The template's houseTemplatePhoto value is what the server receives,
                        // while houseTemplatePhotoAddr is only displayed, with the default
                        // background as fallback.
                        backgroundUrl = template.houseTemplatePhoto;
                        backgroundView.setUrlWithDefault(template.houseTemplatePhotoAddr, R.drawable.withme_friend_bg1);

                        final Group copy = GroupUtils.cloneGroup(group);
                        copy.setGroupBackground(backgroundUrl);
                        GroupRequests.updateGroupSettings(this, copy, groupMember, new EmptyResponseCallback() {
                            @Override
                            public void onSuccessData(JSONObject object) {
                                EventAgent.logEvent("EVENT_MUTUAL_CHANGE_BG2");
                                // Unlike the upload path, the saved copy keeps the value that was
                                // sent to the server.
                                GroupCache.getInstance(GroupSettingActivity.this).saveGroup(copy);
                                GroupSettingActivity.this.sendBroadcast(new Intent("ACTION_UPDATE_GROUP"));
                            }
                        });

                    }
                }

            } else if (requestCode == REQUEST_CROP) {
                // The cropped image's URI is turned into a file path before upload.
                String path = FileUtils.getPathFromUri(this, data.getData());
                uploadBackground(path);
            } else if (requestCode == REQUEST_CAPTURE && captureUri != null) {
                // Reads the captured image and passes its path to PicCropActivity; the crop result
                // then comes back as REQUEST_CROP and gets uploaded.
                ImageInfo info = ImageUtils.readImageInfo(this, captureUri);
                if (info == null)
                    return;
                Intent intent = new Intent(this, PicCropActivity.class);
                intent.putExtra("path", info.path);
                intent.putExtra("type", 1);
                startActivityForResult(intent, REQUEST_CROP);
            } else {
                // Any other successful result, such as the name screen started with 35 in onClick,
                // just triggers a refresh through the broadcast.
                this.sendBroadcast(new Intent("ACTION_UPDATE_GROUP"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_group_name: {
                EventAgent.logEvent("EVENT_MUTUAL_SPACE_NAME2");
                Intent intent = new Intent(this, GroupSettingNameActivity.class);
                // Group and GroupMember are cast to Parcelable so the name screen receives them as
                // extras.
                intent.putExtra("group", (Parcelable) group);
                intent.putExtra("group_owner", (Parcelable) groupMember);
                startActivityForResult(intent, 35);
                break;
            }
            case R.id.setting_group_background: {
                final GroupCoverPopup popup = new GroupCoverPopup(this);
                popup.setLocalGalleryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 本地图片
                        popup.dismiss();
                        openAlbum();
                    }
                }).setCameraListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 拍照片
                        popup.dismiss();
                        openCamera();
                    }
                }).setCommendatoryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 推荐
                        popup.dismiss();
                        startActivityForResult(new Intent(GroupSettingActivity.this, PictureTemplateActivity.class), 18);
                    }
                }).showWithAnimation(R.style.TransAnimation);
                break;
            }
            case R.id.exit_group: {
                // The last remaining space cannot be left; the toast fires before any dialog is
                // built.
                if (!hasOtherSpaces) {
                    ToastUtils.showToast(R.string.remain_one_space_at_least);
                    return;
                }

                final MessageDialog dialog = new MessageDialog(this);

                // Administrators see their own title and message. Both branches then call
                // exitGroup, and on success they log the event, set status 99, save the group to
                // the cache and finish the activity.
                if (groupMember.isAdministor()) {
                    dialog.setDialogTitleRes(R.string.title_exit_admin_group).setMessageRes(R.string.tip_exit_admin_group).setCancelButtonRes(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).setSureButton(getString(R.string.exit), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            GroupRequests.exitGroup(GroupSettingActivity.this, group.getGroupId(), new EmptyResponseCallback() {
                                @Override
                                public void onSuccessData(JSONObject object) {
                                    EventAgent.logEvent("EVENT_MUTUAL_SPACE_DELETE2");
                                    ToastUtils.showToast(R.string.exit_success);
                                    // Status 99 is at or above the 90 threshold in refreshGroup,
                                    // so the cached group is no longer drawn on this screen.
                                    group.setStatus(99);
                                    GroupCache.getInstance(GroupSettingActivity.this).saveGroup(group);
                                    finish();
                                }
                            });
                        }
                    }).show();

                    return;
                }

                dialog.setDialogTitleRes(R.string.title_exit_group)
                        .setMessage(StringUtils.colorize(String.format(getString(R.string.confirm_exit_group), group.getGroupName()), getResources().getColor(R.color.app_color), 5, String.valueOf(group.getGroupName()).length() + 7))
                        .setCancelButtonRes(R.string.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).setSureButtonRes(R.string.exit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        GroupRequests.exitGroup(GroupSettingActivity.this, group.getGroupId(), new EmptyResponseCallback() {
                            @Override
                            public void onSuccessData(JSONObject object) {
                                EventAgent.logEvent("EVENT_MUTUAL_SPACE_DELETE2");
                                ToastUtils.showToast(R.string.exit_success);
                                group.setStatus(99);
                                GroupCache.getInstance(GroupSettingActivity.this).saveGroup(group);
                                finish();
                            }
                        });
                    }
                }).show();
                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the camera result can be matched after the system recreates the activity.
        outState.putParcelable("capture_uri", captureUri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before any result arrives, so onActivityResult can read the capture.
            captureUri = savedInstanceState.getParcelable("capture_uri");
        }
        setContentView(R.layout.activity_group_setting);
        setViewsVisible(new Integer[]{R.id.action_back, R.id.action_left_title});

        // Every cache lookup in refreshGroup is keyed on this id.
        groupId = getIntent().getStringExtra("group_id");
        initViews();
        // The other-spaces check starts after the views are set up; the exit button waits on its
        // result.
        checkOtherGroups();
        EventAgent.logEvent("EVENT_MUTUAL_SETTING2");
    }
}
