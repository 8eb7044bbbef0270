package com.norvilia.loveyou.module.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.im.v2.AVIMException;
import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.core.MessageSendCallback;
import com.dalriria.leankit.model.message.IMCustomMessage;
import com.dalriria.leankit.model.message.IMImageMessage;
import com.dalriria.leankit.model.message.IMLocationMessage;
import com.dalriria.leankit.model.message.IMTextMessage;
import com.dalriria.leankit.model.message.IMVideoMessage;
import com.dalriria.leankit.model.message.MessageFactory;
import com.dalriria.leankit.model.message.file.IMPhoto;
import com.dalriria.leankit.model.message.file.IMVideo;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.model.ImageInfo;
import com.norvilia.loveyou.module.im.input.BaseChatInputFragment;
import com.norvilia.loveyou.module.im.input.emoji.EmojiFragment;
import com.norvilia.loveyou.module.im.input.voice.VoiceChatInputFragment;
import com.norvilia.loveyou.module.map.Location;
import com.norvilia.loveyou.module.map.MapActivity;
import com.norvilia.loveyou.module.media.album.PhotosSelectActivity;
import com.norvilia.loveyou.module.media.capture.CaptureListener;
import com.norvilia.loveyou.module.media.capture.MediaCaptureHelper;
import com.norvilia.loveyou.module.media.video.VideoInfo;
import com.norvilia.loveyou.module.zone.ZoneHomeFragment;
import com.norvilia.loveyou.utils.InputMenuHelper;
import com.norvilia.loveyou.utils.KeyboardUtil;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;

import java.util.List;

/**
 * Wires the zone home screen's input bar to the chat. It sends text, voice, location, image and
 * video messages to one group and hands each sent message to the chat fragment. It also receives
 * the map picker's result.
 */
public class ZoneChatHelper implements BaseActivity.OnResultListener {

    private String groupId;
    private ZoneHomeFragment homeFragment;
    private ZoneChatFragment chatFragment;

    private MediaCaptureHelper mediaPicker;
    private InputMenuHelper inputMenuHelper;
    /**
     * Passed to startActivityForResult for the map and matched in onResult.
     */
    private final int REQUEST_LOCATION = 65;

    /**
     * Views are looked up on the home fragment here, so its view must already exist.
     */
    public ZoneChatHelper(String groupId, ZoneHomeFragment zoneHomeFragment, ZoneChatFragment zoneChatFragment) {
        this.homeFragment = zoneHomeFragment;
        this.chatFragment = zoneChatFragment;
        this.groupId = groupId;
        mediaPicker = new MediaCaptureHelper(zoneHomeFragment);
        inputMenuHelper = InputMenuHelper.with(zoneHomeFragment.getActivity())
                .bindMenuContainer(zoneHomeFragment.findViewSafe(R.id.input_menu_fragment_container))
                .bindEditText((EditText) zoneHomeFragment.findViewTyped(R.id.im_content_input))
                .bindContentView((View) zoneHomeFragment.findViewTyped(R.id.chat_empty_content_view))
                .build();
    }

    public InputMenuHelper getInputMenuHelper() {
        return inputMenuHelper;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so data is read only after a successful pick.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_LOCATION:
                Location location = (Location) data.getParcelableExtra("location");
                // A location without coordinates is dropped without notice. The address is sent as
                // given.
                if (location != null && location.getLatLng() != null) {
                    IMLocationMessage locationMessage = MessageFactory.createLocationMessage(location.getLatLng().latitude,
                            location.getLatLng().longitude, location.getAddress());
                    LeanIM.getInstance().sendMessageToGroupId(groupId, locationMessage, new MessageSendCallback() {
                        @Override
                        public void onFailure(AVIMException e) {
                            ToastUtils.showToast(e.getMessage());
                        }

                        @Override
                        public void onSuccess(Message message) {
                            chatFragment.onMessageSent(message);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Type of the input panel last placed in the container. Menu clicks compare it with "Voice" or
     * "Emoji" so that tapping the open panel's button closes the menu.
     */
    private String currentTag;

    /**
     * Builds a fresh panel of the given class by reflection, so the class needs an accessible
     * no-argument constructor. If creation fails, the stack trace is printed and the current panel
     * stays. The group id argument is left out when it is empty. The panel's input type serves as
     * both its fragment tag and currentTag.
     */
    public void switchInputFragment(@NonNull Class<? extends BaseChatInputFragment> fragmentClass) {
        try {
            final BaseChatInputFragment inputFragment = fragmentClass.newInstance();
            if (inputFragment != null) {
                Bundle bundle = new Bundle();
                if (!StringUtils.isEmptyOrNull(groupId)) {
                    bundle.putString("group_id", groupId);
                }
                inputFragment.setArguments(bundle);
                homeFragment.getChildFragmentManager().beginTransaction()
                        .replace(R.id.input_menu_fragment_container, inputFragment, inputFragment.getInputType())
                        .commit();
                currentTag = inputFragment.getInputType();
                chatFragment.refreshMessageList();
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only "Voice" is sent; any other type is dropped without notice.
     */
    public void sendCustomMessage(String customType, IMCustomMessage customMessage) {
        switch (customType) {
            case "Voice":
                LeanIM.getInstance().sendMessageToGroupId(groupId, customMessage, new MessageSendCallback() {
                    @Override
                    public void onFailure(AVIMException e) {
                        ToastUtils.showToast(e.getMessage());
                    }

                    @Override
                    public void onSuccess(Message message) {
                        chatFragment.onMessageSent(message);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Back is consumed only when the input menu helper reports it handled it. No other key is ever
     * consumed.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return inputMenuHelper.onBackPressed();
        }
        return false;
    }

    /**
     * Content is trimmed before the checks, so whitespace-only input counts as empty. The limit is
     * on String length: 5000 is sent, 5001 is refused.
     */
    public void sendText() {
        final EditText contentView = (EditText) homeFragment.findViewSafe(R.id.im_content_input);
        final String content = StringUtils.trimOrEmpty(contentView.getText().toString());
        if (StringUtils.isEmptyOrNull(content)) {
            ToastUtils.showToast("内容为空");
        } else if (content.length() > 5000) {
            ToastUtils.showToast("字数太多无法发送!");
        } else {
            final View sendButton = (View) homeFragment.findViewSafe(R.id.chat_send);
            // The button stays disabled and the loading dialog shown until a callback arrives.
            // Both callbacks undo this, so a failure does not leave the button stuck. The input is
            // cleared only on success, so failed text can be sent again.
            sendButton.setEnabled(false);
            IMTextMessage message = MessageFactory.createTextMessage(content);
            LoadingDialog.showLoadingText(homeFragment.getActivity(), "发送中");
            LeanIM.getInstance().sendMessageToGroupId(groupId, message, new MessageSendCallback() {
                @Override
                public void onSuccess(Message message) {
                    contentView.setText("");
                    chatFragment.onMessageSent(message);
                    sendButton.setEnabled(true);
                    LoadingDialog.dismissLoading();
                }

                @Override
                public void onFailure(AVIMException e) {
                    ToastUtils.showToast(e.getMessage());
                    sendButton.setEnabled(true);
                    LoadingDialog.dismissLoading();
                }
            });
        }
    }

    public void bindMenuClicks() {
        homeFragment.findViewWithClick(R.id.im_menu_voice_click, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while the voice panel is showing closes the menu instead of
                // rebuilding the panel.
                if ("Voice".equals(currentTag) && inputMenuHelper.isMenuShowing()) {
                    inputMenuHelper.hideMenu(true);
                } else {
                    EventAgent.logEvent("IM_MENU_AUDIO_CLICK2");
                    switchInputFragment(VoiceChatInputFragment.class);
                    inputMenuHelper.showMenu();
                }
            }
        });

        homeFragment.findViewWithClick(R.id.im_menu_emoji_click, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("Emoji".equals(currentTag) && inputMenuHelper.isMenuShowing()) {
                    inputMenuHelper.hideMenu(true);
                } else {
                    EventAgent.logEvent("IM_MENU_EMOJI_CLICK2");
                    switchInputFragment(EmojiFragment.class);
                    inputMenuHelper.showMenu();
                }
            }
        });

        homeFragment.findViewWithClick(R.id.im_menu_location_click, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("IM_MENU_LOCATION_CLICK2");
                Intent locationIntent = new Intent(homeFragment.getActivity(), MapActivity.class);
                locationIntent.putExtra("type", 2);
                // onResult sends the picked location when the result carries REQUEST_LOCATION.
                homeFragment.startActivityForResult(locationIntent, REQUEST_LOCATION);
                inputMenuHelper.hideMenu(false);
            }
        });

        homeFragment.findViewWithClick(R.id.im_menu_pic_click, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                EventAgent.logEvent("IM_MENU_PHOTO_CLICK2");
                Intent photoAlbumIntent = new Intent(homeFragment.getActivity(), PhotosSelectActivity.class);
                photoAlbumIntent.putExtra("hasVideo", true);
                // Single selection, so the picked image arrives through onImageSelected.
                photoAlbumIntent.putExtra("isMultiple", false);

                mediaPicker.startImagePicker(photoAlbumIntent);
                inputMenuHelper.hideMenu(false);
            }
        });

        // A long press on the picture button starts video capture. Returning true consumes the
        // long press, so the click does not fire too.
        homeFragment.findViewWithLongClick(R.id.im_menu_pic_click, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                EventAgent.logEvent("IM_MENU_VIDEO_LONG_CLICK2");
                mediaPicker.startVideoCapture();
                inputMenuHelper.hideMenu(false);
                return true;
            }
        });

        mediaPicker.setListener(new CaptureListener() {
            @Override
            public void onImageSelected(ImageInfo imageInfo) {
                // A null image is ignored; width and height are passed through as given.
                if (imageInfo != null) {
                    IMPhoto photo = new IMPhoto();
                    photo.setSource(imageInfo.path);
                    photo.setFormat("image");
                    photo.setHeight(imageInfo.height);
                    photo.setWidth(imageInfo.width);
                    IMImageMessage imageMessage = MessageFactory.createImageMessage(photo);
                    LeanIM.getInstance().sendMessageToGroupId(groupId, imageMessage, new MessageSendCallback() {
                        @Override
                        public void onFailure(AVIMException e) {
                            ToastUtils.showToast(e.getMessage());
                        }

                        @Override
                        public void onSuccess(Message message) {
                            chatFragment.onMessageSent(message);
                        }
                    });
                }
            }

            @Override
            public void onImagesSelected(List<ImageInfo> images) {

            }

            @Override
            public void onVideoReady(VideoInfo videoInfo) {
                // A video needs both a video path and a thumbnail path. Its width and height are
                // taken from the thumbnail.
                if (videoInfo != null && !StringUtils.isEmptyOrNull(videoInfo.videoPath) && !StringUtils.isEmptyOrNull(videoInfo.thumbPath)) {
                    IMVideo video = new IMVideo();
                    video.setSource(videoInfo.videoPath);
                    video.setThumb_sourceAddr(videoInfo.thumbPath);
                    video.setHeight(videoInfo.thumbHeight);
                    video.setWidth(videoInfo.thumbWidth);
                    video.setDuration(videoInfo.videoDuration);
                    final IMVideoMessage imageMessage = MessageFactory.createVideoMessage(video);
                    LeanIM.getInstance().sendMessageToGroupId(groupId, imageMessage, new MessageSendCallback() {
                        @Override
                        public void onFailure(AVIMException e) {
                            ToastUtils.showToast(e.getMessage());
                        }

                        @Override
                        public void onSuccess(Message message) {
                            // Success may arrive later; this guard covers a null chat fragment.
                            if (chatFragment != null){
                                chatFragment.onMessageSent(message);
                            }
                        }
                    });
                }
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    public void hideKeyboard() {
        KeyboardUtil.hideKeyboard(homeFragment.findViewSafe(R.id.im_content_input));
    }
}
