/*
 * Second step of adding a friend. The user names the new shared space and picks its cover, then a
 * group with the friend is created through GroupRequests and opened. The cover starts as the
 * template from step one. It can be replaced from the album (cropped), from the camera (then
 * cropped through PicCropActivity) or from a picture template screen, with each result arriving in
 * onActivityResult. A locally chosen picture is uploaded through QiNiuManager, and coverUrl holds
 * whatever createGroup will send. photoUri is saved and restored so it survives the activity being
 * recreated.
 */
package com.norvilia.loveyou.module.group;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.dalriria.config.AppResources;
import com.dalriria.dblib.android.User;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.cache.UserCache;
import com.norvilia.loveyou.common.WMEditText;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.model.ImageInfo;
import com.norvilia.loveyou.model.WMHouseTemplate;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageOptions;
import com.norvilia.loveyou.module.app.services.FileCacheManager;
import com.norvilia.loveyou.module.app.services.QiNiuManager;
import com.norvilia.loveyou.module.crop.PicCropActivity;
import com.norvilia.loveyou.module.group.service.GroupRequests;
import com.norvilia.loveyou.module.group.setting.GroupCoverPopup;
import com.norvilia.loveyou.module.media.album.PhotosSelectActivity;
import com.norvilia.loveyou.module.template.PictureTemplateActivity;
import com.norvilia.loveyou.ui.imageview.CircleImageView;
import com.norvilia.loveyou.ui.imageview.UrlImageView;
import com.norvilia.loveyou.utils.FileUtils;
import com.norvilia.loveyou.utils.ImageUtils;
import com.norvilia.loveyou.utils.JsonWrapper;
import com.norvilia.loveyou.utils.KeyboardUtil;
import com.norvilia.loveyou.utils.ScreenUtils;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;
import com.qiniu.android.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FriendAddStep2Activity extends BaseBarActivity {

    /**
     * The crop code and the camera code sit one apart. The template screen uses the separate
     * literal 0x12, so the three results are told apart.
     */
    private final int requestCrop = 0x30;
    private final int requestCamera = requestCrop + 1;

    private UrlImageView headerBg;
    private WMEditText inputMessage;
    private CircleImageView selfAvatar;
    private CircleImageView friendAvatar;
    /**
     * Target file for the camera app's output. It is restored from "photo_uri" in onCreate.
     */
    private Uri photoUri;

    private String friendUid;
    private String message;

    /**
     * Starts as the template's houseTemplatePhoto. It is later replaced by another template's
     * photo, an uploaded key, or an empty string after a failed upload.
     */
    private String coverUrl;

    private void loadAvatar(CircleImageView avatarView, String photo){
        avatarView.setBorderWidth(ScreenUtils.dpToPx(1));
        avatarView.setBorderColor(AppResources.getColor(R.color.white_alpha_55));
        ImageOptions options = new ImageOptions();
        options.ofUrl(photo).ofDefaultImage(R.drawable.ic_default_icon);
        ImageLoader.getInstance().display(avatarView, options);
    }

    /**
     * The local file is shown at once, but coverUrl changes only when the upload callback runs. It
     * becomes the uploaded key or an empty string, depending on info.isOK(). A group created before
     * then is sent the previous coverUrl.
     */
    private void setCoverPath(String path) {
        QiNiuManager.getInstance().uploadImage(this, path, new QiNiuManager.UploadCallback() {
            @Override
            public void onUploaded(String key, ResponseInfo info) {
                if (info.isOK()) {
                    coverUrl = key;
                } else {
                    coverUrl = "";
                }
            }
        }, true);
        headerBg.setUrl("file://" + path);
    }

    private void initViews() {
        headerBg = findView(R.id.header_bg);
        friendAvatar = findView(R.id.friend_avatar);
        selfAvatar = findView(R.id.self_avatar);
        // Requires the "houseTemplate" extra. It also requires the UserCache entry that step one
        // saved under friend_uid, because friend is used without a null check.
        WMHouseTemplate houseTemplate = getIntent().getParcelableExtra("houseTemplate");
        coverUrl = houseTemplate.houseTemplatePhoto;
        // The message typed in step one is sent with the group. In this screen, inputMessage holds
        // the group name.
        message = getIntent().getStringExtra("message");
        friendUid = getIntent().getStringExtra("friend_uid");
        User friend = UserCache.getInstance(this).findByUid(friendUid);
        loadAvatar(selfAvatar, UserSession.getAvatar());
        loadAvatar(friendAvatar, friend.getPhoto());
        inputMessage = findView(R.id.input_message);
        headerBg.setUrlWithDefault(houseTemplate.houseTemplatePhotoAddr, R.drawable.withme_friend_bg1);
    }

    private void bindListeners(){
        //图片
        findViewWithClick(R.id.change_cover, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(inputMessage);
                final GroupCoverPopup popup = new GroupCoverPopup(getBaseActivity());
                popup.setLocalGalleryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                        pickFromAlbum();
                    }
                }).
                        setCameraListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popup.dismiss();
                                takePhoto();
                            }
                        }).setCommendatoryListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popup.dismiss();
                                // The template screen answers with type 0 and a local path, or
                                // with type 1 and a house template.
                                startActivityForResult(new Intent(getBaseActivity(), PictureTemplateActivity.class), 0x12);
                            }
                        }
                ).showWithAnimation(R.style.TransAnimation);
            }
        });
        //完成
        findViewWithClick(R.id.finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGroup();
            }
        });
    }

    /**
     * A blank name falls back to default_group_name, and the friend list holds only friendUid. On
     * success it reads groupId from the response data, opens that group's page, broadcasts
     * ACTION_SEARCH_SUCCESS and finishes.
     */
    private void createGroup(){
        List<String> friends = new ArrayList<>();
        friends.add(friendUid);
        String groupName = inputMessage.getText().toString();
        GroupRequests.createGroup(this,
        StringUtils.isEmptyOrNull(groupName) ? AppResources.getString(R.string.default_group_name) : groupName,
                coverUrl, message, friends, new EmptyResponseCallback(){
            @Override
            public void onSuccessData(JSONObject data){
                super.onSuccessData(data);
                JsonWrapper jsonWrapper = new JsonWrapper(data.toString()).getData();
                String groupId = jsonWrapper.getString("groupId");
                GroupRequests.openGroupPage(getBaseActivity(), groupId, true);
                sendBroadcast(new Intent("ACTION_SEARCH_SUCCESS"));
                finish();
            }
        });
    }

    /**
     * Asks the album for a cropped picture; the result comes back under requestCrop with the image
     * URI in data.
     */
    public void pickFromAlbum() {
        Intent intent = new Intent(this, PhotosSelectActivity.class);
        intent.putExtra("crop", true);
        intent.putExtra("crop_type", 1);
        startActivityForResult(intent, requestCrop);
    }

    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A null URI means no camera file could be created, so the capture is not started. The
        // capture is also skipped when no activity can handle ACTION_IMAGE_CAPTURE.
        photoUri = FileCacheManager.getInstance(this).newCameraUri();
        if (photoUri == null) {
            ToastUtils.showToast("请检查SD卡");
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, requestCamera);
            } else {
                ToastUtils.showToast("无法启动");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if(resultCode == RESULT_OK) {
            if (requestCode == 0x12){
                // A missing "type" reads as -1 and matches neither branch, leaving the cover
                // unchanged.
                if(data.getIntExtra("type", -1) == 0){
                    String path = data.getStringExtra("path");
                    setCoverPath(path);
                }
                else if(data.getIntExtra("type", -1) == 1){
                    WMHouseTemplate houseTemplate = data.getParcelableExtra("houseTemplate");
                    if(houseTemplate != null){
                        coverUrl = houseTemplate.houseTemplatePhoto;
                        headerBg.setUrl(houseTemplate.houseTemplatePhotoAddr);
                    }
                }
            }
            else if (requestCode == requestCrop) {
                // Turns the cropped image URI into a file path, which setCoverPath shows and
                // uploads.
                String coverPath = FileUtils.getPathFromUri(
                        this, data.getData());
                setCoverPath(coverPath);
            } else if (requestCode == requestCamera) {
                // The camera photo is not used directly. Its path is sent to PicCropActivity under
                // requestCrop, so the cropped image comes back through the requestCrop branch
                // above.
                if (photoUri != null) {
                    ImageInfo image = ImageUtils.readImageInfo(this, photoUri);
                    if (image != null) {
                        Intent photoIntent = new Intent(this,
                                PicCropActivity.class);
                        photoIntent.putExtra("path", image.path);
                        photoIntent.putExtra("type", 1);
                        startActivityForResult(photoIntent, requestCrop);
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target, so a result delivered after the activity is recreated can still
        // find the captured file.
        outState.putParcelable("photo_uri", photoUri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before the views are set up, so a pending camera result can use it.
            photoUri = savedInstanceState.getParcelable("photo_uri");
        }
        setContentView(R.layout.activity_add_friend_step2);
        setViewsVisible(new Integer[]{
                R.id.action_back
        });
        setTitle(R.string.title_create_space);
        initViews();
        bindListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtil.hideKeyboard(inputMessage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moves the cursor to the end and focuses the name field, then opens the keyboard after
        // 100 ms.
        inputMessage.setSelection(inputMessage.length());
        inputMessage.requestFocus();
        postDelayedSafe(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(inputMessage);
            }
        }, 100);
    }
}
