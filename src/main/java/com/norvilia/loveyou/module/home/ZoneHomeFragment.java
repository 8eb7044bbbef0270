/*
 * Runs the home screen for one group: it loads a group from the fragment arguments, or creates a
 * default one, and then binds the header (background, title and two avatars), a chat child
 * fragment and a node child fragment shown as two tabs, and the input bar for each. bindGroup is
 * the central step. It runs on first load, on the switch-group broadcast and after a group is
 * created, and each time it moves the input and card-task callbacks in ChatInputManager and
 * CardTaskManager to the new group id. Local broadcasts and an upload listener reload the group
 * from GroupDao and redraw only the header. Layout listeners keep the chat and node bottom offsets
 * and the shared AllSlideGesture.bottomOffset in step with whichever input area is showing.
 * onActivityCreated builds the header before any group is bound, so headerLayout already exists
 * when the tab listeners call collapse.
 */
package com.norvilia.loveyou.module.home;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.dalriria.util.LogUtil;
import com.dalriria.config.AppResources;
import com.dalriria.dblib.android.Group;
import com.dalriria.dblib.android.GroupMember;
import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.model.message.IMCardMessage;
import com.dalriria.leankit.model.message.IMCustomMessage;
import com.dalriria.leankit.model.message.MessageFactory;
import com.dalriria.leankit.model.message.file.IMCardMedia;
import com.dalriria.leankit.model.message.file.IMPhoto;
import com.dalriria.leankit.model.message.file.IMVideo;
import com.dalriria.uikit.feature.base.BaseFrameLayout;
import com.dalriria.uikit.feature.features.pullrefresh.feature.PullRefreshFeature;
import com.dalriria.uikit.feature.features.pullrefresh.listener.PullRefreshListener;
import com.dalriria.uikit.view.FeatureFrameLayout;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.dao.GroupDao;
import com.norvilia.loveyou.dao.GroupMemberDao;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.app.config.AppConfig2;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.base.BaseBarFragment;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.handler.model.UGroup;
import com.norvilia.loveyou.http.ExpressionParser;
import com.norvilia.loveyou.http.HttpCallback;
import com.norvilia.loveyou.model.ImageInfo;
import com.norvilia.loveyou.model.WMHouseTemplate;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageOptions;
import com.norvilia.loveyou.module.app.imageloader.ImageSize;
import com.norvilia.loveyou.module.common.UserInfoDialog;
import com.norvilia.loveyou.module.group.api.GroupApi;
import com.norvilia.loveyou.module.group.api.GroupLoadCallback;
import com.norvilia.loveyou.module.group.setting.GroupSettingNameActivity;
import com.norvilia.loveyou.module.group.zone.ZoneNodeController;
import com.norvilia.loveyou.module.group.zone.ZoneNodeFragment;
import com.norvilia.loveyou.module.group.zone.invite.GroupInviteDialog;
import com.norvilia.loveyou.module.home.widget.AllSlideGesture;
import com.norvilia.loveyou.module.home.widget.ZoneHeaderLayout;
import com.norvilia.loveyou.module.home.widget.ZoneHeaderScroll;
import com.norvilia.loveyou.module.im.ChatController;
import com.norvilia.loveyou.module.im.ZoneChatFragment;
import com.norvilia.loveyou.module.im.input.panel.ChatInputManager;
import com.norvilia.loveyou.module.im.input.panel.InputCallback;
import com.norvilia.loveyou.module.im.input.card.CardTaskManager;
import com.norvilia.loveyou.module.im.input.card.CreateAudioTaskActivity;
import com.norvilia.loveyou.module.im.input.card.task.CardTask;
import com.norvilia.loveyou.module.media.audio.AudioRecorder;
import com.norvilia.loveyou.module.media.picker.MediaPickCallback;
import com.norvilia.loveyou.module.media.picker.MediaPicker;
import com.norvilia.loveyou.module.media.album.PhotosSelectActivity;
import com.norvilia.loveyou.module.media.video.VideoInfo;
import com.norvilia.loveyou.module.template.TemplateProvider;
import com.norvilia.loveyou.module.upload.UploadManager;
import com.norvilia.loveyou.ui.imageview.CircleTextImageView;
import com.norvilia.loveyou.ui.dialog.AlertDialogBuilder;
import com.norvilia.loveyou.utils.ScreenUtils;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.KeyboardUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

public class ZoneHomeFragment extends BaseBarFragment  {

    /**
     * Tag for the debug log written by the node input layout listener.
     */
    private static String TAG = ZoneHomeFragment.class.getSimpleName();

    /**
     * Holds the chat fragment at index 0 and the node fragment at index 1, set once by
     * setupFragments. switchTab picks entries by type % 2, so this order must not change.
     */
    private Fragment[] fragments;

    /**
     * Created in setupHeader and added to the fragment container by attachPullRefresh, with
     * headerLayout as its header.
     */
    private PullRefreshFeature<BaseFrameLayout> pullRefreshLayout;
    /**
     * Collapsible header whose scroll callback moves the background and sets the title bar alpha.
     * Tab clicks and broadcasts collapse it.
     */
    private ZoneHeaderLayout headerLayout;

    /**
     * Created only on the first bind. Later bindGroup calls keep these same instances and the
     * group_id arguments they were created with.
     */
    private ZoneChatFragment chatFragment;
    private ZoneNodeFragment nodeFragment;

    private ChatController chatController;
    private ZoneNodeController nodeController;
    /**
     * The input view seen by the last setupChatInput call. It is compared with the current view so
     * a second TextWatcher is not added to the same EditText.
     */
    private EditText inputEditText;
    /**
     * The root view that already carries the layout listeners, so a rebind onto the same view does
     * not add them again.
     */
    private View listenedRootView;

    private WMImageView headerBackground;

    /**
     * The currently bound group. It is null until the first successful load. bindGroup replaces
     * it, and the update receivers swap in a fresh DAO copy when its status is under 90.
     */
    private Group group;

    /**
     * A single animator for the pulsing title frame. Each start cancels and replaces it, so at
     * most one animator drives the drawable alpha.
     */
    private ValueAnimator alphaAnimator;

    /**
     * Set when an invite prompt sends the user to rename the group. A successful result for
     * request 17 then opens the invite dialog. Any result for request 17 clears it, and so does
     * loadGroupFromArguments.
     */
    private boolean renameRequested = false;
    /**
     * True when updateAvatars found no other member. It decides whether the
     * ACTION_CHECK_INVITE_DIALOG broadcast shows the reminder.
     */
    private boolean inviteNeeded;
    /**
     * Records a collapseHeader call made before headerLayout existed. setupHeader applies the
     * collapse and clears the flag.
     */
    private boolean pendingRefresh = false;

    private void setTitleBarAlpha(float alpha) {
        // The value is clamped because the scroll callback can pass numbers outside 0..1. For
        // example, 1 - 1.5 * 300 / 300 = -0.5 becomes 0.
        alpha = Math.min(1.0F, Math.max(alpha, 0.0F));
        // The alpha turns into the colour's 0..255 alpha over a fixed dark grey. For example, 0.5
        // gives (int) 127.5 = 127.
        getBarView().setBackgroundColor(Color.argb((int) (alpha * 255), 40, 41, 42));
    }

    private void stopBackgroundAnimation(final View view) {
        // The animator is cancelled only when it has started. The background is then cleared so no
        // half-faded frame stays behind.
        if (alphaAnimator != null && alphaAnimator.isStarted()) {
            alphaAnimator.cancel();
        }
        view.setBackgroundResource(R.color.transparent);
    }

    private void startBackgroundAnimation(final View view, @DrawableRes final int resId) {


        // The drawable is set before the animator starts, because the update listener changes
        // view.getBackground() on every frame.
        view.setBackgroundResource(resId);

        // The previous animator is cancelled so two animators cannot fight over the same
        // drawable's alpha.
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
        // The value goes from 0 to 1 over 1000 ms and then back, with infinite repeats, so the
        // frame fades in for one second and out for the next until it is cancelled.
        alphaAnimator = ValueAnimator.ofFloat(0, 1);
        alphaAnimator.setDuration(1000);
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                // Each animated value maps to a drawable alpha. For example, 0.25 gives (int)
                // 63.75 = 63.
                view.getBackground().setAlpha((int) (alpha * 255));
            }
        });
        alphaAnimator.start();
    }

    private void bindGroup(final Group group) {
        // The root view is made visible before the null check, so even bindGroup(null) after a
        // failed create shows the layout.
        setViewVisible(R.id.home_root_view, true);

        // Nothing below runs without a group or while the view is gone, so no later step touches
        // missing views.
        if (group == null || isViewGone()) {
            return;
        }
        // The callbacks are dropped under the previous group's id before this.group changes,
        // because that id cannot be reached once the field is replaced.
        if (this.group != null) {
            CardTaskManager.unregister(this.group.getGroupId());
            ChatInputManager.getInstance().unregister(this.group.getGroupId());
        }
        this.group = group;

        // Stores the id that the switch-group receiver falls back to when its intent carries no
        // group_id.
        AppConfig2.setLastGroupId(group.getGroupId());

        // The order matters. The fragments must exist before setupChatInput and setupNodeInput
        // hand them to the controllers, and before setupTabs. The layout listeners come last
        // because they read chatController.
        bindGroupHeader();

        setupFragments();

        setupTabs();

        setupChatInput();

        setupNodeInput();

        setupLayoutListeners();

        // Routes input events for this group id into inputCallback, which writes into the chat
        // EditText or the chat controller.
        ChatInputManager.getInstance().register(group.getGroupId(), inputCallback);

        // Clears any card-task callback already stored under this id before a new one is
        // registered, so rebinding the same group keeps only the latest one.
        CardTaskManager.unregister(this.group.getGroupId());
        CardTaskManager.register(this.group.getGroupId(), new CardTaskManager.CardTaskCallback() {

            // Created lazily on the first image or video task and reused for every later task
            // within this registration.
            MediaPicker mediaPicker;

            // The most recent task and its message id. The picker callbacks read them when a
            // result arrives, so they always refer to the task that onCardTask last stored.
            CardTask cardTask;
            String taskMsgId;

            private void createMediaPicker() {
                mediaPicker = MediaPicker.create(ZoneHomeFragment.this, 81, 82);
                mediaPicker.setCallback(new MediaPickCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onImagePicked(final ImageInfo imageInfo) {
                        // A null image or an empty path sends nothing, and no finish broadcast
                        // goes out.
                        if (imageInfo != null && !StringUtils.isEmpty(imageInfo.path)) {
                            IMCardMedia cardMedia = new IMCardMedia();
                            IMPhoto photo = new IMPhoto();
                            photo.setHeight(imageInfo.height);
                            photo.setWidth(imageInfo.width);
                            photo.setSource(imageInfo.path);

                            cardMedia.setImage(photo);
                            // The card reply carries the task's content together with the picked
                            // photo. The second factory argument is 1 here and 2 in the video
                            // branch.
                            IMCardMessage imMessage = MessageFactory.createCardMessage(1, 1, cardTask.getContent(), cardMedia);
                            // Links the reply to the task message it answers.
                            imMessage.setTaskMsgId(taskMsgId);
                            ChatInputManager.getInstance().sendMessage(getGroupId(), imMessage);
                            // ACTION_CARD_FINISH is broadcast only after the message has been
                            // handed to ChatInputManager.
                            sendLocalBroadcast(new Intent("ACTION_CARD_FINISH"));
                        }
                    }

                    @Override
                    public void onImagesPicked(final List<ImageInfo> list) {

                    }

                    @Override
                    public void onVideoPicked(final VideoInfo videoInfo) {
                        // Both the video path and the thumbnail path must be non-empty; otherwise
                        // nothing is sent.
                        if (videoInfo != null && !StringUtils.isEmpty(videoInfo.videoPath) && !StringUtils.isEmpty(videoInfo.thumbPath)) {
                            IMVideo  imVideo = new IMVideo();
                            imVideo.setSource(videoInfo.videoPath);
                            imVideo.setThumb_sourceAddr(videoInfo.thumbPath);
                            // The card's width and height are taken from the thumbnail, not the
                            // video.
                            imVideo.setHeight(videoInfo.thumbHeight);
                            imVideo.setWidth(videoInfo.thumbWidth);
                            imVideo.setDuration(videoInfo.videoDuration);

                            IMCardMedia videoMedia = new IMCardMedia();
                            videoMedia.setVideo(imVideo);

                            IMCardMessage imMessage = MessageFactory.createCardMessage(1, 2, cardTask.getContent(), videoMedia);
                            imMessage.setTaskMsgId(taskMsgId);
                            ChatInputManager.getInstance().sendMessage(getGroupId(), imMessage);
                            sendLocalBroadcast(new Intent("ACTION_CARD_FINISH"));
                        }
                    }

                });
            }

            @Override
            public void onCardTask(String msgId, final CardTask task) {
                // The task and its id are stored before the picker opens, because the pick result
                // arrives later in the callbacks above.
                cardTask = task;
                taskMsgId = msgId;
                // Type 1 opens a single-image picker with the camera on and no video. Type 2 picks
                // a video. Type 3 opens the audio task screen. Any other type does nothing apart
                // from storing the task.
                switch (task.getType()) {
                    case 1:
                        if (mediaPicker == null) {
                            createMediaPicker();
                        }
                        Intent intent = new Intent(getActivity(), PhotosSelectActivity.class);
                        intent.putExtra("hasVideo", false);
                        intent.putExtra("useCamera", true);
                        intent.putExtra("isMultiple", false);
                        mediaPicker.pickImage(intent);
                        break;
                    case 2:
                        if (mediaPicker == null) {
                            createMediaPicker();
                        }
                        mediaPicker.pickVideo();
                        break;
                    case 3:
                        // The audio task screen receives the group id, message id and task
                        // directly, so it needs no picker state here.
                        CreateAudioTaskActivity.start(getActivity(), getGroupId(), msgId, task);
                        break;
                }
            }
        });
    }

    private void switchTab(final int type) {

        // For type 0, fragments[1] is hidden and fragments[0] (chat) is shown. For type 1 it is
        // the reverse. The active tab's button is disabled, and only that tab's input bar is
        // visible. For example, type 0 disables zone_tab_chat, enables zone_tab_node and shows
        // chat_input_layout.
        getChildFragmentManager().beginTransaction().hide(fragments[(type + 1) % 2]).show(fragments[type % 2]).commit();
        findView(R.id.zone_tab_chat).setEnabled(type % 2 == 1);
        findView(R.id.zone_tab_node).setEnabled(type % 2 == 0);
        setViewVisible(R.id.chat_input_layout, type % 2 == 0);
        setViewVisible(R.id.node_input_layout, type % 2 == 1);
        // The underline checks type against exactly 0 and 1, while the lines above use type % 2.
        // The callers only pass 0 and 1, so both agree.
        findView(R.id.zone_tab_chat_bottom).setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        findView(R.id.zone_tab_node_bottom).setVisibility(type == 1 ? View.VISIBLE : View.GONE);
    }

    private void registerReceivers() {

        // Handles a group switch. An intent with empty set to true shows the empty state;
        // otherwise the group is loaded by id and bound.
        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (intent.getBooleanExtra("empty", false)) {
                    GroupApi.showEmpty(getActivity(), null);
                } else {
                    String groupId = intent.getStringExtra("group_id");
                    if (StringUtils.isEmpty(groupId)) {
                        // With no group_id in the intent, the id last saved by bindGroup is
                        // reloaded.
                        groupId = AppConfig2.getLastGroupId();
                    }
                    GroupApi.loadGroup(getActivity(), groupId, new GroupLoadCallback<Group>() {

                        @Override
                        public void onLoaded(Group group) {
                            bindGroup(group);
                        }

                        @Override
                        public void onFailed(final String msg) {
                            // Only the "empty" failure is handled. Any other failure message
                            // leaves the current group bound.
                            if ("empty".equals(msg)) {
                                GroupApi.showEmpty(getActivity(), null);
                            }
                        }
                    });
                }
            }
        }, new String[]{"ACTION_SWITCH_GROUP"});

        // Handles a group update by rereading the current group from GroupDao. A stored copy with
        // status 90 or more is ignored, and the old group object stays.
        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (group != null) {
                    Group lastGroup = GroupDao.getInstance(getActivity()).getGroup(group.getGroupId());
                    if (lastGroup != null && lastGroup.getStatus().intValue() < 90) {
                        group = lastGroup;
                        // Only the header is redrawn. The fragments and controllers keep the group
                        // id they were given.
                        bindGroupHeader();
                    }
                }
            }
        }, new String[]{"ACTION_UPDATE_GROUP"});

        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                updateAvatars();
            }
        }, new String[]{"ACTION_SELF_UPDATE"});

        // Handles a request to show the chat: it selects the chat tab and collapses the header. It
        // does nothing before setupHeader has run.
        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (headerLayout != null){
                    switchTab(0);
                    headerLayout.collapse();
                }
            }
        }, new String[]{"ACTION_SHOW_IM"});

        // An upload state change refreshes the header only when isPublic is true, using the same
        // status-under-90 check as the update receiver.
        registerUploadListener(new UploadManager.UploadStateListener() {
            @Override
            public void onStateChanged(boolean isPublic) {
                if (isPublic && group != null) {
                    Group lastGroup = GroupDao.getInstance(getActivity()).getGroup(group.getGroupId());
                    if (lastGroup != null && lastGroup.getStatus().intValue() < 90) {
                        group = lastGroup;
                        bindGroupHeader();
                    }
                }
            }
        });

        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The reminder appears only when the last updateAvatars call found no other
                // member.
                if (inviteNeeded) {
                    final AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                    builder.setTitle(R.string.kindly_reminder);
                    builder.setMessage(R.string.invite_dialog_content);
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.now_invite, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                            // Inviting is allowed only when the group has a non-empty name that
                            // differs from the default name. For example, an empty name or the
                            // default string leads to the rename prompt instead.
                            if (!TextUtils.isEmpty(group.getGroupName()) && !group.getGroupName().equals
                                    (getString(R.string.default_group_name))) {
                                GroupInviteDialog groupInviteDialog = new GroupInviteDialog((BaseActivity)
                                        getActivity(), group);
                                groupInviteDialog.showInvite();
                            } else {
                                // This local builder hides the outer one, so the rename button
                                // dismisses only this second dialog.
                                final AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                                builder.setTitle(R.string.kindly_reminder);
                                builder.setMessage(R.string.invite_after_rename);
                                builder.setNegativeButton(R.string.cancel, null);
                                builder.setPositiveButton(R.string.rename_space, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        builder.dismiss();
                                        Intent intent = new Intent(getActivity(), GroupSettingNameActivity
                                                .class);
                                        intent.putExtra("group", (Parcelable) group);
                                        intent.putExtra("group_owner", (Parcelable) GroupMemberDao.getInstance(getActivity()).getGroupOwner
                                                (group.getGroupId()));
                                        // Request code 17 is also used by the title click. Because
                                        // renameRequested is set next, onActivityResult follows a
                                        // successful rename with the invite dialog.
                                        startActivityForResult(intent, 17);
                                        renameRequested = true;
                                    }
                                }).show();
                            }
                        }
                    }).show();
                }
            }
        }, new String[]{"ACTION_CHECK_INVITE_DIALOG"});
    }

    private void loadGroupFromArguments() {
        // The title bar starts fully transparent; the header scroll callback makes it opaque
        // later.
        setTitleBarAlpha(0.0F);
        // A fresh load discards any rename-then-invite flow left over from before.
        renameRequested = false;
        // When there are no arguments or no group_id, GroupApi.loadGroup receives null.
        String groupId = getArguments() == null ? null : getArguments().getString("group_id");
        GroupApi.loadGroup(getActivity(), groupId, new GroupLoadCallback<Group>() {

            @Override
            public void onLoaded(Group group) {
                bindGroup(group);
            }

            @Override
            public void onFailed(final String msg) {
                // The "new" failure creates a group named with the default group name, using the
                // default template's photo. The "empty" failure shows the empty state. Any other
                // message leaves the screen as it is.
                if ("new".equals(msg)) {
                    WMHouseTemplate template = TemplateProvider.getDefaultTemplate();
                    GroupApi.createGroup(getActivity(), getString(R.string.default_group_name), template
                            .houseTemplatePhoto, "", null, new HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            super.onSuccess(response);
                            UGroup uGroup = ExpressionParser.parse(response.toString(),
                                    new TypeToken<UGroup>() {
                                    });
                            // refresh() runs before the parsed group is bound. If parsing yields
                            // null, bindGroup(null) only reveals the root view.
                            refresh();
                            if (uGroup != null) {
                                bindGroup(uGroup.toGroup());
                            } else {
                                bindGroup((Group) null);
                            }
                        }
                    });
                } else if ("empty".equals(msg)) {
                    GroupApi.showEmpty(getActivity(), null);
                }
            }
        });
    }

    private void setupFragments() {
        if (group != null) {

            Bundle chatArgs = new Bundle();
            chatArgs.putString("group_id", group.getGroupId());
            // Only the first bind creates and adds the fragments. Later calls leave the existing
            // pair and its arguments untouched.
            if (chatFragment == null && nodeFragment == null) {
                chatFragment = new ZoneChatFragment();
                chatFragment.setArguments(chatArgs);

                Bundle nodeArgs = new Bundle();
                nodeArgs.putString("group_id", group.getGroupId());
                nodeFragment = new ZoneNodeFragment();
                nodeFragment.setArguments(nodeArgs);

                // Both fragments share one container. This transaction shows the node fragment,
                // but the switchTab(0) call below commits a second transaction that shows chat
                // instead. Commits run in the order they are made, so chat ends up visible.
                getChildFragmentManager().beginTransaction().add(R.id.zone_fragment_container, chatFragment).add(R.id.zone_fragment_container, nodeFragment).hide(chatFragment).show(nodeFragment).commit();

                fragments = new Fragment[]{chatFragment, nodeFragment};
                switchTab(0);
            }
        }
    }

    private void setupChatInput() {
        // A new controller is built on every bind, bound to the current group id and the single
        // chat fragment.
        chatController = new ChatController(group.getGroupId(), this, chatFragment);
        chatController.init();

        setClickListener(R.id.chat_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until the IM client callback has run send, which
                // blocks repeated taps while the client is obtained. It is re-enabled in that
                // callback.
                findView(R.id.chat_send).setEnabled(false);
                LeanIM.getInstance().obtainClient(new AVIMClientCallback() {
                    @Override
                    public void done(final AVIMClient avimClient, final AVIMException e) {
                        chatController.send();
                        findView(R.id.chat_send).setEnabled(true);
                    }
                });
            }
        });

        EditText previousInput = inputEditText;
        inputEditText = (EditText) findView(R.id.im_content_input);
        // The same EditText as last time already has the watcher below. Returning here keeps
        // watchers from stacking up across rebinds.
        if (inputEditText == previousInput) {
            return;
        }
        inputEditText.addTextChangedListener(new TextWatcher() {

            // With text present, the send button shows and the location entry hides and loses its
            // selector background. With no text, the reverse applies.
            private void updateSendButtons(boolean hasText) {
                setViewVisible(R.id.chat_send, hasText);
                setViewVisible(R.id.im_menu_location, !hasText);
                findView(R.id.im_menu_location_click).setBackgroundResource(hasText ? R.color.transparent : R.drawable.selector_white);
            }

            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i, final int i2, final int i3) {
            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int i, final int i2, final int i3) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Text made only of whitespace counts as empty. For example, "  " keeps the send
                // button hidden.
                updateSendButtons(!editable.toString().trim().isEmpty());
            }
        });
    }

    private void setupNodeInput() {
        // Rebuilt on each bind. The history, build and import listeners below all call this newest
        // controller.
        nodeController = new ZoneNodeController(group.getGroupId(), this, nodeFragment);

        setClickListener(R.id.node_input_history, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("EVENT_MUTUAL_HISTORY2");
                nodeController.showHistory();
            }
        });

        setClickListener(R.id.node_input_build, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nodeController.build(true);
                EventAgent.logEvent("EVENT_MUTUAL_BUILD_CLICK2");
            }
        });

        // A long press starts recording when getAudioRecorder(true) returns a recorder, and the
        // event is logged either way. Returning true consumes the press, so the build click does
        // not also fire.
        setLongClickListener(R.id.node_input_build, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                AudioRecorder audioController = nodeController.getAudioRecorder(true);
                if (audioController != null) {
                    audioController.start(v);
                }
                EventAgent.logEvent("EVENT_MUTUAL_BUILD_LONG_CLICK2");
                return true;
            }
        });

        setClickListener(R.id.node_input_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("EVENT_MUTUAL_IMPORT2");
                nodeController.showImport();
            }
        });
    }

    /**
     * Created once with the fragment, so the same instance is registered for every group that
     * bindGroup binds.
     */
    private InputCallback inputCallback = new InputCallback() {
        @Override
        public void onCustomMessage(final IMCustomMessage customMessage) {
            // Custom messages are dropped until a group has been bound and chatController exists.
            if (chatController != null) {
                chatController.sendCustomMessage(customMessage);
            }
        }

        @Override
        public void onInputText(final CharSequence contentStr) {
            EditText inputView = (EditText) findView(R.id.im_content_input);
            // The exact string "DEL" is treated as a delete key; any other text is inserted at the
            // cursor.
            if (!"DEL".equals(contentStr)) {
                // Text goes in at the selection start, and a selected range is not replaced.
                inputView.getText().insert(inputView.getSelectionStart(), contentStr);
            } else {
                int selectionCursor = inputView.getSelectionStart();
                // An empty field, or a cursor at position 0, has nothing to delete.
                if (TextUtils.isEmpty(inputView.getText()) || selectionCursor == 0) {
                    return;
                }
                Editable editableText = inputView.getText();
                // delete a whole emoji span when the cursor sits right after it
                ImageSpan[] spans = editableText.getSpans(Math.max(0, selectionCursor - 16), selectionCursor, ImageSpan.class);
                int start;
                if (spans != null && spans.length > 0 && selectionCursor == editableText.getSpanEnd(spans[spans.length - 1])) {
                    start = editableText.getSpanStart(spans[spans.length - 1]);
                } else {
                    start = selectionCursor - 1;
                }
                editableText.delete(start, selectionCursor);
            }
        }
    };

    private void setupHeader() {
        // headerLayout is attached to the main layout. Its extend height is the background height
        // minus the action bar height, which is how far it can scroll before the bar turns opaque.
        pullRefreshLayout = new PullRefreshFeature<>(getActivity());
        headerLayout = new ZoneHeaderLayout(getActivity());
        headerLayout.attachTo(findView(R.id.zone_main_layout));
        headerLayout.setExtendHeight(getResources().getDimensionPixelSize(R.dimen.zone_bg_height) - getResources()
                .getDimensionPixelSize(R.dimen.action_bar_height));
        final View bgLayout = findView(R.id.zone_bg_layout);
        headerLayout.getScroller().setScrollCallback(new ZoneHeaderScroll.ScrollCallback() {
            @Override
            public void onScroll(final int scrollY, final int extend) {
                if (scrollY >= 0 && scrollY <= extend) {
                    // The background moves at one third of the scroll, using integer division. For
                    // example, with extend 300, scrollY 0 gives -100 and scrollY 300 gives 0.
                    bgLayout.setTranslationY((scrollY - extend) / 3);
                    // For example, with an extend height of 300, scrollY 0 gives alpha 1, 100
                    // gives 0.5, and 200 or more gives 0 or less, which setTitleBarAlpha clamps to
                    // 0.
                    setTitleBarAlpha(1.0F - 1.5F * scrollY / headerLayout.getExtendHeight());
                } else {
                    // A scroll outside 0..extend makes the title bar fully opaque.
                    setTitleBarAlpha(1.0F);
                }
            }
        });
        headerLayout.setHeaderHeight(getResources().getDimensionPixelSize(R.dimen.zone_bg_header));
        headerLayout.setRefreshListener(new PullRefreshListener() {
            @Override
            public void onPull() {

            }

            @Override
            public void onRefresh() {
                // Pull-to-refresh only calls refresh(); onPull does nothing.
                refresh();
            }
        });
        headerLayout.setRefreshEnabled(true);
        pullRefreshLayout.setHeader(headerLayout);
        attachPullRefresh();

        // Tapping the action bar scrolls the header back to the top.
        setClickListener(R.id.action_bar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerLayout.scrollToTop();
            }
        });

        // Applies a collapse requested through collapseHeader before the header existed.
        if (pendingRefresh) {
            headerLayout.collapse();
            pendingRefresh = false;
        }
    }

    private void bindGroupHeader() {
        if (group == null || isViewGone()) {
            return;
        }

        // The header image loads the group's background URL, shows a default picture while waiting
        // and fades in over 400 ms.
        headerBackground = (WMImageView) findView(R.id.zone_header_bg);
        ImageOptions options = ImageOptions.getDefaultOption().ofDefaultImage(R.drawable.list_default_bg).ofFadeDur(400).ofResetView(true).ofUrl
                (group.getGroupBackground()).ofImageSize(ImageSize.SIZE_L);
        ImageLoader.getInstance().display(headerBackground, options);

        // The drawer and zone-list buttons cast the host to HomePageActivity, so this fragment
        // must live in that activity. Both also hide the chat input so it does not stay open
        // behind them.
        setClickListener(R.id.action_drawer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomePageActivity) getActivity()).openDrawer();
                if (chatController != null) {
                    chatController.hideInput();
                }
            }
        });

        setClickListener(R.id.action_zone, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomePageActivity) getActivity()).openZoneList();
                if (chatController != null) {
                    chatController.hideInput();
                }
            }
        });

        // The avatars and the title are refreshed from the same group object as the background.
        updateAvatars();

        updateTitle();
    }

    private void updateTitle() {
        if (group == null || isViewGone()) {
            return;
        }

        TextView titleView = findTextView(R.id.action_bar_center_title);
        // An empty name shows the default group name; any other name is shown trimmed.
        String title = TextUtils.isEmpty(group.getGroupName()) ? getString(R.string.default_group_name) : group.getGroupName()
                .trim();
        setTitle(title);

        // A name that, once trimmed, differs from the default stops the pulsing dashed frame and
        // makes the title unclickable. Otherwise the frame pulses and a tap opens rename with
        // request code 17.
        if (!StringUtils.isEmpty(group.getGroupName()) && !getString(R.string.default_group_name).equals(group.getGroupName().trim())) {
            stopBackgroundAnimation((View) findView(R.id.action_bar_center_title_layout));

            titleView.setBackgroundResource(0);
            titleView.setOnClickListener(null);
            titleView.setClickable(false);
        } else {
            startBackgroundAnimation(findView(R.id.action_bar_center_title_layout), R.drawable.ic_dash_kuang);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GroupSettingNameActivity.class);
                    intent.putExtra("group", (Parcelable) group);
                    intent.putExtra("group_owner", (Parcelable) GroupMemberDao.getInstance(getActivity()).getGroupOwner(group.getGroupId()));
                    // Renaming from the title does not set renameRequested, so no invite dialog
                    // follows it.
                    startActivityForResult(intent, 17);
                }
            });
        }
    }

    private void updateAvatars() {
        if (group == null || isViewGone()) {
            return;
        }

        CircleTextImageView rightAvatar = (CircleTextImageView) findView(R.id.avatar_right);
        CircleTextImageView leftAvatar = (CircleTextImageView) findView(R.id.avatar_left);
        ImageView status = (ImageView) findView(R.id.member_status);

        // Both avatars get the same semi-transparent white border, 2 dp wide.
        rightAvatar.setBorderColor(AppResources.getColor(R.color.white_alpha_55));
        rightAvatar.setBorderWidth(ScreenUtils.dp2px(2));
        leftAvatar.setBorderColor(AppResources.getColor(R.color.white_alpha_55));
        leftAvatar.setBorderWidth(ScreenUtils.dp2px(2));

        // The right avatar always shows the current user's photo from AppConfig2.
        ImageLoader.getInstance().display(rightAvatar, ImageOptions.getDefaultOption().ofEmptyColor(0).ofImageSize(ImageSize
                .SIZE_SSS).ofDefaultImage(R.drawable.ic_default_icon).ofResetView(true).ofFadeDur(0).ofUrl(AppConfig2.getUserPhoto()));

        setClickListener(R.id.avatar_right, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new UserInfoDialog(getActivity()).loadFriend(AppConfig2.getUserId()).setGroup(group).show();
            }
        });

        // The partner is the first member with a non-empty uid that is not the current user, and
        // the search runs only when there are at least two members. For example, a list holding
        // only the current user leaves member null.
        List<GroupMember> members = GroupMemberDao.getInstance(getActivity()).getMembers(group.getGroupId());
        GroupMember member = null;
        if (members != null && members.size() > 1) {
            for (GroupMember m : members) {
                if (StringUtils.isEmpty(m.getMemberUid()) || AppConfig2.getUserId().equals(m.getMemberUid())) {
                    continue;
                }
                member = m;
                break;
            }
        }

        if (member != null) {
            // With a partner found, the invite reminder broadcast does nothing.
            inviteNeeded = false;
            ImageLoader.getInstance().display(leftAvatar, ImageOptions.getDefaultOption().ofEmptyColor(0).ofImageSize(ImageSize
                    .SIZE_SSS).ofResetView(true).ofDefaultImage(R.drawable.ic_default_icon).ofFadeDur(0).ofUrl(member
                    .getPhoto()));

            // Only the uid is captured. The click reloads the member from GroupMemberDao so its
            // status is current when tapped.
            final String memberUid = member.getMemberUid();
            setClickListener(R.id.avatar_left, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String status = "";
                    GroupMember member = GroupMemberDao.getInstance(getActivity()).getMember(group.getGroupId(), memberUid);
                    // A missing member or status 90 and up, status 20 and status 0 each get a
                    // fixed message. Any other status passes an empty message.
                    if (member == null || member.getUserStatus().intValue() >= 90) {
                        status = "此用户已不在该群!";
                    } else if (member.getUserStatus().intValue() == 20) {

                        status = "此用户拒绝入群";
                    } else if (member.getUserStatus().intValue() == 0) {
                        status = "对方暂未接受您的\"邀请\"";
                    }


                    new UserInfoDialog(getActivity()).loadFriend(memberUid).setGroup(group).setErrorMessage(status).show();
                }
            });
            // Status 90 and up shows a warning badge. Status 20 or 0 shows the fail badge. Any
            // other status hides the badge.
            if (member.getUserStatus().intValue() >= 90) {
                status.setImageResource(R.drawable.ic_warning);
                status.setVisibility(View.VISIBLE);
            } else {
                status.setImageResource(R.drawable.ic_member_status_fail);
                if (member.getUserStatus().intValue() == 20 || member.getUserStatus().intValue() == 0) {
                    status.setVisibility(View.VISIBLE);
                } else {
                    status.setVisibility(View.GONE);
                }
            }
        } else {
            // With no partner, the left avatar becomes an add-member button, and its click follows
            // the same invite-or-rename rule as the reminder dialog.
            inviteNeeded = true;
            leftAvatar.setImageResource(R.drawable.ic_add_member);
            setClickListener(R.id.avatar_left, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!TextUtils.isEmpty(group.getGroupName()) && !group.getGroupName().equals(getString
                            (R.string.default_group_name))) {
                        GroupInviteDialog groupInviteDialog = new GroupInviteDialog((BaseActivity)
                                getActivity(), group);
                        groupInviteDialog.showInvite();
                    } else {
                        final AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                        builder.setTitle(R.string.kindly_reminder);
                        builder.setMessage(R.string.invite_after_rename);
                        builder.setNegativeButton(R.string.cancel, null);
                        builder.setPositiveButton(R.string.rename_space, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                builder.dismiss();
                                Intent intent = new Intent(getActivity(), GroupSettingNameActivity
                                        .class);
                                intent.putExtra("group", (Parcelable) group);
                                intent.putExtra("group_owner", (Parcelable) GroupMemberDao.getInstance(getActivity()).getGroupOwner
                                        (group.getGroupId()));
                                startActivityForResult(intent, 17);
                                renameRequested = true;
                            }
                        }).show();
                    }
                }
            });
            // No status badge is shown without a partner.
            status.setVisibility(View.GONE);
        }
    }

    private void setupTabs() {
        // The chat tab also collapses the header, while the node tab only switches.
        setClickListener(R.id.zone_tab_chat, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("ZONE_CHAT_FRAGMENT_CLICK2");
                switchTab(0);
                headerLayout.collapse();
            }
        });

        setClickListener(R.id.zone_tab_node, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("ZONE_NODE_FRAGMENT_CLICK2");
                switchTab(1);
            }
        });
    }

    private void setupLayoutListeners() {
        // The listeners are added once per root view instance. Rebinding onto the same view skips
        // them, and a newly created view gets a fresh set.
        View rootView = findView(R.id.home_root_view);
        if (rootView == listenedRootView) {
            return;
        }
        listenedRootView = rootView;
        // The offset handed to the chat fragment is the root's bottom minus this view's top. For
        // example, 1800 - 1500 gives 300, and the header collapses when that exceeds 200 dp or the
        // keyboard looks open.
        findView(R.id.chat_bottom_view).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft,
                                       final int oldTop, final int oldRight, final int oldBottom) {
                if (!isViewGone()) {
                    int offset = 0;
                    offset = findView(R.id.home_root_view).getBottom() - top;
                    if (chatFragment != null) {
                        chatFragment.setBottomOffset(offset);
                        if (headerLayout != null && (offset > ScreenUtils.dp2px(200) || isKeyboardShown())) {
                            headerLayout.collapse();
                        }
                    }

                    // While the input menu is showing, the chat is kept scrolled to its latest
                    // message as the bottom area changes size.
                    if (chatController.getInputMenu().isShowing()) {
                        chatFragment.scrollToBottom();
                    }

                    updateBottomOffset();
                }
            }

        });

        findView(R.id.node_input_layout).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft,
                                       final int oldTop, final int oldRight, final int oldBottom) {
                if (!isViewGone()) {
                    if (nodeFragment != null) {
                        // The node fragment's bottom offset is the node input bar's own height.
                        nodeFragment.setBottomOffset(bottom - top);
                    }
                    LogUtil.d(TAG, "onNodeLayoutChange " + bottom + "  " + top);
                    updateBottomOffset();
                }


            }
        });

        findView(R.id.home_root_view).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft,
                                       final int oldTop, final int oldRight, final int oldBottom) {
                if (!isViewGone()) {
                    // The root shrinking by more than 200 dp, for example when the keyboard opens,
                    // scrolls the chat to the bottom. For example, a bottom going from 1800 to
                    // 1000 is an 800 px drop.
                    if ((oldBottom - bottom) > ScreenUtils.dp2px(200)) {
                        if (chatFragment != null) {
                            chatFragment.scrollToBottom();
                        }
                    }
                    updateBottomOffset();
                }
            }
        });
    }

    private void updateBottomOffset() {
        if (!isViewGone()) {
            // The checks run in order. A shown input menu uses its own height, a shown node bar
            // uses a fixed 48 dp, and otherwise the offset is 0. The field is static, so it is
            // shared with every user of AllSlideGesture.
            if (findView(R.id.input_menu_fragment_container).isShown()) {
                AllSlideGesture.bottomOffset = findView(R.id.input_menu_fragment_container).getHeight();
            } else if (findView(R.id.node_input_layout).isShown()) {
                AllSlideGesture.bottomOffset = ScreenUtils.dp2px(48.0F);
            } else {
                AllSlideGesture.bottomOffset = 0;
            }
            LogUtil.d("AllSlideGesture", "bottom=" + AllSlideGesture.bottomOffset);
        }
    }

    // the keyboard is taken as shown when the root view is noticeably shorter than the screen
    private boolean isKeyboardShown() {
        int h = findView(R.id.home_root_view).getHeight();
        // Compares the screen height from ScreenUtils with the root height, using a 60 dp margin.
        return ScreenUtils.screenHeight - h > ScreenUtils.dp2px(60);
    }

    public String getGroupId() {
        // Returns an empty string rather than null when no group is bound; onDestroy and the card
        // callbacks rely on this.
        return group == null ? "" : group.getGroupId();
    }

    /**
     * Hiding the bar also closes the chat input, and the shared bottom offset is then recomputed.
     * chatController must already exist when hidden is true.
     */
    public void setChatInputHidden(boolean hidden) {
        setViewVisible(R.id.chat_input_layout, !hidden);
        if (hidden) {
            chatController.hideInput();
        }
        updateBottomOffset();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The node controller gets the key first; the chat controller sees it only if the node
        // controller does not consume it. The result is false when neither exists.
        return (nodeController != null && nodeController.onKeyDown(keyCode, event))
                || (chatController != null && chatController.onKeyDown(keyCode, event));
    }

    public void setNodeInputHidden(boolean hidden) {
        setViewVisible(R.id.node_input_layout, !hidden);
        updateBottomOffset();
    }

    public void setChatUnreadCount(int count) {
        if (!isViewGone()) {
            TextView unreadView = (TextView) findView(R.id.zone_chat_unread);
            if (count <= 0) {
                unreadView.setVisibility(View.GONE);
            } else {
                unreadView.setVisibility(View.VISIBLE);
                // The text shown comes from StringUtils.numberOrText with 1000 and "999+".
                unreadView.setText(StringUtils.numberOrText(count, 1000, "999+"));
            }
        }
    }

    public void collapseHeader() {
        // The flag is set first and cleared at once when the header exists. Otherwise setupHeader
        // will collapse the header later.
        pendingRefresh = true;
        if (headerLayout != null) {
            headerLayout.collapse();
            pendingRefresh = false;
        }
    }

    public void setNodeUnreadCount(int count) {
        if (!isViewGone()) {
            TextView unreadView = (TextView) findView(R.id.zone_node_unread);
            if (count <= 0) {
                unreadView.setVisibility(View.GONE);
            } else {
                unreadView.setVisibility(View.VISIBLE);
                // Counts of 1000 or more show "999+". For example, 999 shows "999".
                if (count >= 1000) {
                    unreadView.setText("999+");
                } else {
                    unreadView.setText(String.valueOf(count));
                }
            }
        }
    }

    public void attachPullRefresh() {
        ((FeatureFrameLayout) findView(R.id.zone_fragment_container)).addFeature(pullRefreshLayout);
    }

    /**
     * Requires a bound group, since chatController is created only in bindGroup.
     */
    public void resetChatInput() {
        chatController.getInputMenu().hide(true);
        chatController.hideInput();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setActionViews(new Integer[]{R.id.action_drawer, R.id.action_zone});
        setupHeader();
        loadGroupFromArguments();
        registerReceivers();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode of -1 is Activity.RESULT_OK. After a successful rename, the group is reread
        // from GroupDao so the new name reaches the title.
        if (resultCode == -1 && requestCode == 17) {
            group = GroupDao.getInstance(getActivity()).getGroup(group.getGroupId());
            updateTitle();
            if (renameRequested) {
                // The invite dialog opens after a 100 ms delay rather than straight from the
                // result callback.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new GroupInviteDialog((BaseActivity) getActivity(), group).showInvite();
                    }
                }, 100L);
            }
        }
        // Any result for request 17, including a cancel, ends the rename-then-invite flow.
        if (requestCode == 17) {
            renameRequested = false;
        }
        // Every result, request 17 included, is also forwarded to both controllers when they
        // exist.
        if (chatController != null) {
            chatController.onActivityResult(requestCode, resultCode, data);
        }
        if (nodeController != null) {
            nodeController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here, and the views it contains are looked up from onActivityCreated
        // onward.
        setContentLayout(R.layout.fragment_zone_home_view);
    }

    @Override
    public void onDestroy() {
        // Unregisters under the bound group's id, or under an empty string if no group was ever
        // bound.
        CardTaskManager.unregister(getGroupId());
        ChatInputManager.getInstance().unregister(getGroupId());
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (chatController != null) {
            // The chat input is hidden whenever the fragment pauses.
            chatController.hideInput();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the keyboard and redraws the title on return, for example after a rename screen
        // closes.
        KeyboardUtil.hideKeyboard(getView());
        updateTitle();
    }
}
