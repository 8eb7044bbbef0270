/*
 * Shows the home screen of one group space. It looks up the group from the "group_id" argument,
 * creates a default group when the lookup reports "new", and then builds a chat child fragment and
 * a node child fragment that share one container and are swapped by switchTab. A pull-down header
 * (ZoneSlideGesture inside a PullRefreshFeature) moves the background image and fades the action
 * bar, and it closes when chat is shown or the chat bottom area grows. currentGroup is the state
 * every refresh method reads; broadcasts, upload-state changes and the rename result replace it
 * with the GroupCache copy and redraw the header, title and avatars. Dispatcher input, activity
 * results and key events go to ZoneChatHelper and ZoneActions, which exist only after a group has
 * loaded.
 */
package com.norvilia.loveyou.module.zone;

import android.animation.ValueAnimator;
import android.app.Activity;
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
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.dalriria.config.AppResources;
import com.dalriria.config.Logger;
import com.dalriria.dblib.android.Group;
import com.dalriria.dblib.android.GroupMember;
import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.model.message.IMCustomMessage;
import com.dalriria.uikit.feature.base.BaseFrameLayout;
import com.dalriria.uikit.feature.features.pullrefresh.core.PullRefreshFeature;
import com.dalriria.uikit.feature.features.pullrefresh.listener.PullStateListener;
import com.dalriria.uikit.view.FeatureFrameLayout;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.base.BaseBarFragment;
import com.norvilia.loveyou.cache.GroupCache;
import com.norvilia.loveyou.cache.GroupMemberCache;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.handler.model.UGroup;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.model.WMHouseTemplate;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageOptions;
import com.norvilia.loveyou.module.app.imageloader.ImageSize;
import com.norvilia.loveyou.module.common.UserInfoDialog;
import com.norvilia.loveyou.module.group.service.GroupRequests;
import com.norvilia.loveyou.module.group.service.ResultCallback;
import com.norvilia.loveyou.module.group.setting.GroupSettingNameActivity;
import com.norvilia.loveyou.module.group.zone.ZoneActions;
import com.norvilia.loveyou.module.group.zone.ZoneNodeFragment;
import com.norvilia.loveyou.module.group.zone.invite.InvitePopupWindow;
import com.norvilia.loveyou.module.home.HomePageActivity;
import com.norvilia.loveyou.module.home.slide.VerticalSlideMover;
import com.norvilia.loveyou.module.home.slide.ZoneSlideGesture;
import com.norvilia.loveyou.module.im.ZoneChatFragment;
import com.norvilia.loveyou.module.im.ZoneChatHelper;
import com.norvilia.loveyou.module.im.input.dispatcher.ChatInputDispatcher;
import com.norvilia.loveyou.module.im.input.dispatcher.InputListener;
import com.norvilia.loveyou.module.media.audio.RecordWindow;
import com.norvilia.loveyou.module.template.HouseTemplateProvider;
import com.norvilia.loveyou.module.upload.UploadStateNotifier;
import com.norvilia.loveyou.ui.dialog.MessageDialog;
import com.norvilia.loveyou.ui.imageview.CircleTextImageView;
import com.norvilia.loveyou.utils.KeyboardUtil;
import com.norvilia.loveyou.utils.ScreenUtils;
import com.norvilia.loveyou.utils.StringUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

public class ZoneHomeFragment extends BaseBarFragment {

    /**
     * Tag for the debug log written by the node input layout listener.
     */
    private static String TAG = ZoneHomeFragment.class.getSimpleName();

    /**
     * The group this screen shows; null until findGroup or createGroup returns one. Every refresh
     * method returns early while it is null, and the receivers, upload updates and rename result
     * replace it with the GroupCache copy.
     */
    private Group currentGroup;
    /**
     * Child fragments in tab order: index 0 is chat, index 1 is nodes. switchTab indexes this
     * array, so it has to be set before any switchTab call.
     */
    private Fragment[] fragments;
    private ZoneChatFragment chatFragment;
    private ZoneNodeFragment nodeFragment;
    /**
     * Pull-down header that moves the main content view. It is created in initHeader, before a
     * group is loaded, so tab clicks and layout listeners can call it.
     */
    private ZoneSlideGesture homeHeader;
    private PullRefreshFeature<BaseFrameLayout> refreshLayout;

    private ZoneChatHelper chatHelper;
    private ZoneActions nodeHelper;
    private WMImageView headerBgView;

    /**
     * Single animator for the blinking title frame. Each startBlink cancels the previous one, and
     * onDestroy cancels it so the infinite repeat stops.
     */
    private ValueAnimator alphaAnimator;
    /**
     * Set by scheduleHeaderRefresh when it runs before initHeader has built homeHeader. initHeader
     * then closes the header once and clears the flag.
     */
    private boolean headerRefreshPending = false;

    /**
     * Returns an empty string instead of null before a group is loaded, so onDestroy can pass it
     * to removeListener even when loading never finished.
     */
    public String getGroupId() {
        return currentGroup == null ? "" : currentGroup.getGroupId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutId(R.layout.fragment_zone_home_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initHeader runs first because the tab clicks, layout listeners and show-chat broadcast
        // set up later all call homeHeader. Receivers are registered last, and each one checks
        // currentGroup or fragments because the group may still be loading when they fire.
        super.onActivityCreated(savedInstanceState);
        setViewsVisible(new Integer[]{R.id.action_drawer, R.id.action_zone});
        initHeader();
        loadGroupData();
        registerReceivers();
    }

    @Override
    public void onDestroy() {
        // Removes the dispatcher listener that loadGroup registered under the same group id.
        ChatInputDispatcher.getInstance().removeListener(getGroupId());
        if(alphaAnimator != null) {
            alphaAnimator.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        KeyboardUtil.hideKeyboard(getView());
        // refreshTitle reads currentGroup, so on each resume it reflects whichever group object
        // the receivers or the rename result last stored.
        refreshTitle();
    }

    @Override
    public void onPause() {
        super.onPause();
        // chatHelper is null until a group has loaded. When it exists, the keyboard and input menu
        // are closed as the screen pauses.
        if(chatHelper != null) {
            chatHelper.hideKeyboard();
            chatHelper.getInputMenuHelper().hideMenu(false);
        }
    }


    private void registerReceivers(){
        // 更新群组
        registerFilteredReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The cached copy is taken only when its status is below 90. Otherwise the current
                // group object and the header stay as they are.
                if(currentGroup != null) {
                    Group rGroup =
                            GroupCache.getInstance(getActivity()).findByGroupId(currentGroup.getGroupId());
                    if(rGroup != null && rGroup.getStatus() < 90) {
                        currentGroup = rGroup;
                        refreshHeaderInfo();
                    }
                }
            }
        }, new String[]{"ACTION_UPDATE_GROUP"});
        // 更新用户
        registerFilteredReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshAvatars();
            }
        }, new String[]{"ACTION_SELF_UPDATE"});
        // 显示聊天
        registerFilteredReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // fragments is null until a group loads, and switchTab would index it, so a
                // show-chat request that arrives before then is dropped.
                if(homeHeader != null && fragments != null) {
                    switchTab(0);
                    homeHeader.animateToClosed();
                }
            }
        }, new String[]{"ACTION_SHOW_IM"});
        // 上传状态变化
        observeUploadState(new UploadStateNotifier.StateListener() {
            @Override
            public void onStateChanged(boolean closed) {
                // Runs the same cache refresh as the group broadcast, but only when the listener
                // reports closed as true.
                if(closed && currentGroup != null) {
                    Group rGroup =
                            GroupCache.getInstance(getActivity()).findByGroupId(currentGroup.getGroupId());
                    if(rGroup != null && rGroup.getStatus() < 90) {
                        currentGroup = rGroup;
                        refreshHeaderInfo();
                    }
                }
            }
        });
    }

    private void initHeader() {
        this.refreshLayout = new PullRefreshFeature<BaseFrameLayout>(getActivity());
        this.homeHeader = new ZoneSlideGesture(getActivity());
        this.homeHeader.setContentView(findViewTyped(R.id.zone_main_layout));
        // Slide range is the background height minus the action bar height, e.g. 300 px and 56 px
        // give a range of 244 px.
        this.homeHeader.setRange(getResources().getDimensionPixelSize(R.dimen.zone_bg_height) - getResources().getDimensionPixelSize(R.dimen.action_bar_height));
        final View bgLayout = findViewTyped(R.id.zone_bg_layout);
        this.homeHeader.getSlideMover().setSliderListener(new VerticalSlideMover.VerticalSlideListener() {
            @Override
            public void onOffsetChanged(int pos, int range) {
                // Outside 0..range the bar is made fully opaque and the background is not moved.
                if(pos < 0 || pos > range) {
                    setBarAlpha(1);
                    return;
                }
                // Background moves at a third of the header's offset, using integer division: pos
                // 100 with range 244 gives (100 - 244) / 3 = -48, and the offset reaches 0 when
                // pos equals range.
                bgLayout.setTranslationY((pos - range) / 3);
                // Alpha falls 1.5 times as fast as pos grows relative to the target offset: with
                // target 200 and pos 100, 1 - 1.5 * 100 / 200 = 0.25. From pos 134 on the result
                // is below zero and setBarAlpha clamps it to 0.
                float alpha = 1 - 1.5f * pos / ZoneHomeFragment.this.homeHeader.getTargetOffset();
                setBarAlpha(alpha);
            }
        });
        this.homeHeader.setTargetOffset(getResources().getDimensionPixelSize(R.dimen.zone_bg_header));
        this.homeHeader.setStateListener(new PullStateListener() {
            @Override
            public void onPullStart() {
            }

            @Override
            public void onPullEnd() {
                // Ends the loading dialog when a pull finishes; the create-group callback also
                // dismisses it.
                LoadingDialog.dismissLoading();
            }
        });
        this.homeHeader.setClickEnabled(true);
        // The header is set on refreshLayout before bindRefreshLayout adds the feature to the
        // container view, so the feature is attached with its header already in place.
        this.refreshLayout.setRefreshHeader(homeHeader);
        this.bindRefreshLayout();
        // Tapping the action bar opens the header to its target offset.
        this.findViewWithClick(R.id.action_bar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeHeader.animateToTarget();
            }
        });
        if(headerRefreshPending) {
            this.homeHeader.animateToClosed();
            this.headerRefreshPending = false;
        }
    }

    private void setBarAlpha(float alpha) {
        // Clamps to 0..1 before scaling to 0..255. An alpha of 0.5 gives argb(127, 40, 41, 42),
        // while -0.3 and 1.4 become fully transparent and fully opaque.
        alpha = Math.min(1, Math.max(alpha, 0));
        getActionBarView().setBackgroundColor(Color.argb((int) (alpha * 255), 40, 41, 42));
    }

    private void resetBackground(View view) {
        // Cancels a running blink first, then clears the frame to transparent.
        if(alphaAnimator != null && alphaAnimator.isStarted()) {
            alphaAnimator.cancel();
        }
        view.setBackgroundResource(R.color.transparent);
    }

    /**
     * Gives the view the frame drawable and pulses its alpha between 0 and 255. It goes from 0 to
     * 1 over one second and back, repeating until resetBackground or onDestroy cancels it.
     */
    private void startBlink(final View view, @DrawableRes int resId) {
        if(alphaAnimator != null) {
            alphaAnimator.cancel();
        }
        view.setBackgroundResource(resId);
        alphaAnimator = ValueAnimator.ofFloat(0, 1);
        alphaAnimator.setDuration(1000);
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Scales the animated value to a drawable alpha, e.g. 0.5 gives 127.
                view.getBackground().setAlpha((int) (value * 255));
            }
        });
        alphaAnimator.start();
    }

    private void loadGroupData() {
        // Bar starts fully transparent; onOffsetChanged sets it again once the header moves.
        setBarAlpha(0);
        // Clears a rename request left from an earlier load so it cannot open the invite popup
        // later.
        renameRequested = false;
        // A missing argument bundle passes null as the group id to findGroup.
        String groupId = getArguments() == null ? null : getArguments().getString("group_id");
        GroupRequests.findGroup(getActivity(), groupId, new ResultCallback<Group>() {
            @Override
            public void onResult(Group result) {
                loadGroup(result);
            }

            @Override
            public void onError(String code) {
                // Error code "new" creates a group with the default name and the photo of a
                // randomly picked house template. "empty" opens the group page instead. Any other
                // code leaves the screen without a group.
                if("new".equals(code)) {
                    // 创建默认新群组
                    WMHouseTemplate template = HouseTemplateProvider.pickRandomTemplate();
                    GroupRequests.createGroup(getActivity(), getString(R.string.default_group_name), template.houseTemplatePhoto, "", null, new EmptyResponseCallback() {
                        @Override
                        public void onSuccessData(JSONObject dataJSON) {
                            super.onSuccessData(dataJSON);
                            // Parses the created group from the response data. If parsing yields
                            // null, loadGroup(null) still runs and only shows the root view.
                            UGroup uGroup = ResponseParser.fromJsonData(dataJSON.toString(), new TypeToken<UGroup>() {
                            });
                            LoadingDialog.dismissLoading();
                            if(uGroup != null) {
                                loadGroup(uGroup.toGroup());
                            }else {
                                loadGroup(null);
                            }
                        }
                    });
                } else if("empty".equals(code)) {
                    GroupRequests.openGroupPage(getActivity(), null);
                }
            }
        });
    }

    private void loadGroup(Group group) {
        // The root view is made visible even for a null group, so a failed create still shows the
        // empty layout.
        findViewWithVisibility(R.id.home_root_view, true);
        if (group != null) {
            // currentGroup is set before the init calls below, which all read its id.
            // initFragments runs before initChatInput and initNodeInput because both helpers take
            // the child fragments it creates.
            currentGroup = group;
            UserSession.setCurrentGroupId(group.getGroupId());
            refreshHeaderInfo();
            initFragments();
            initTabs();
            initChatInput();
            initNodeInput();
            initLayoutListeners();
            // Registers input from the shared dispatcher under the group id; onDestroy removes the
            // same key.
            ChatInputDispatcher.getInstance().addListener(currentGroup.getGroupId(), new InputListener() {
                @Override
                public void onTextInput(CharSequence content) {
                    EditText editText = findViewTyped(R.id.im_content_input);
                    // A String equal to "DEL" means delete; any other content is inserted at the
                    // cursor.
                    if (!"DEL".equals(content)) {
                        editText.getText().insert(editText.getSelectionStart(), content);
                    } else {
                        int selection = editText.getSelectionStart();
                        // Nothing is deleted when the field is empty or the cursor is at position
                        // 0.
                        if (!TextUtils.isEmpty(editText.getText()) && selection != 0) {
                            Editable editable = editText.getText();
                            // 光标前若是表情 span，则整体删除
                            ImageSpan[] spans = editable.getSpans(Math.max(0, selection - 16),
                                    selection, ImageSpan.class);
                            // Only spans touching the 16 characters before the cursor are looked
                            // up. If the last one ends exactly at the cursor, e.g. a span over
                            // 6..10 with the cursor at 10, then 6..10 is deleted. Otherwise one
                            // code point is removed, which is two chars for a surrogate pair and
                            // one for a plain letter.
                            int end = spans != null && spans.length > 0 && selection == editable.getSpanEnd(spans[spans.length - 1])
                                    ? editable.getSpanStart(spans[spans.length - 1])
                                    : selection - Character.charCount(Character.codePointBefore(editable, selection));
                            editable.delete(end, selection);
                        }
                    }
                }

                @Override
                public void onMessageInput(String groupId, IMCustomMessage message) {
                    // Messages that arrive before the chat helper exists are dropped.
                    if (chatHelper != null) {
                        chatHelper.sendCustomMessage(groupId, message);
                    }
                }
            });
        }
    }

    /**
     * Each child gets the group id in its arguments, and both are added to the same container. The
     * transaction leaves the node view visible; fragments is filled first so that switchTab(0) can
     * then switch to chat.
     */
    private void initFragments() {
        if(currentGroup != null) {
            Bundle chatBundle = new Bundle();
            chatBundle.putString("group_id", currentGroup.getGroupId());
            chatFragment = new ZoneChatFragment();
            chatFragment.setArguments(chatBundle);
            Bundle nodeBundle = new Bundle();
            nodeBundle.putString("group_id", currentGroup.getGroupId());
            nodeFragment = new ZoneNodeFragment();
            nodeFragment.setArguments(nodeBundle);
            getChildFragmentManager().beginTransaction().add(R.id.zone_fragment_container, chatFragment).add(R.id.zone_fragment_container, nodeFragment).hide(chatFragment).show(nodeFragment).commit();
            fragments = new Fragment[]{chatFragment, nodeFragment};
            switchTab(0);
        }
    }

    /**
     ===================================== 文字聊天 =======================================
     */
    private void initChatInput() {
        // The chat helper is built around the chat fragment, so initFragments has to have created
        // that fragment first.
        chatHelper = new ZoneChatHelper(currentGroup.getGroupId(), this, chatFragment);
        chatHelper.bindMenuClicks();
        findViewWithClick(R.id.chat_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send button stays disabled until the IM client callback returns, so repeated
                // taps during the wait do nothing. sendText runs whether or not the callback
                // reports an exception.
                findViewTyped(R.id.chat_send).setEnabled(false);
                LeanIM.getInstance().obtainClient(new AVIMClientCallback() {
                    @Override
                    public void done(AVIMClient avimClient, AVIMException e) {
                        chatHelper.sendText();
                        findViewTyped(R.id.chat_send).setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     ===================================== 信息收藏 =======================================
     */
    private void initNodeInput() {
        // The node helper works on the node fragment created in initFragments.
        nodeHelper = new ZoneActions(currentGroup.getGroupId(), this, nodeFragment);
        findViewWithClick(R.id.node_input_history, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("EVENT_MUTUAL_HISTORY2");
                nodeHelper.openHistory();
            }
        });
        findViewWithClick(R.id.node_input_build, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nodeHelper.startPublish(true);
                EventAgent.logEvent("EVENT_MUTUAL_BUILD_CLICK2");
            }
        });
        findViewWithLongClick(R.id.node_input_build, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press starts voice recording and, when a record window comes back, gives
                // it the pressed view as its touch view. Returning true consumes the long press,
                // so no click follows it.
                RecordWindow window = nodeHelper.startVoiceRecord(true);
                if(window != null) {
                    window.setTouchView(v);
                }
                EventAgent.logEvent("EVENT_MUTUAL_BUILD_LONG_CLICK2");
                return true;
            }
        });
        findViewWithClick(R.id.node_input_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("EVENT_MUTUAL_IMPORT2");
                nodeHelper.openImportPhoto();
            }
        });
    }

    /**
     ====================================== 顶部 场所设置 =======================================
     */
    private void refreshHeaderInfo() {
        // Reloads the header image from the group's background URL with a 400 ms fade, rebinds
        // both side-menu buttons, then redraws the avatars and the title.
        if (currentGroup != null) {
            headerBgView = findViewTyped(R.id.zone_header_bg);
            ImageOptions options = ImageOptions.getDefaultOption()
                    .ofDefaultImage(R.drawable.withme_friend_bg1)
                    .ofFadeDur(400).ofResetView(false)
                    .ofUrl(currentGroup.getGroupBackground()).ofImageSize(ImageSize.SIZE_L);
            ImageLoader.getInstance().display(headerBgView, options);
            // Both menu buttons cast the host activity to HomePageActivity. After opening the side
            // menu, they close the chat keyboard and input menu if chat exists.
            findViewWithClick(R.id.action_drawer, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HomePageActivity) getActivity()).openLeftMenu();
                    if (chatHelper != null) {
                        chatHelper.hideKeyboard();
                        chatHelper.getInputMenuHelper().hideMenu(false);
                    }
                }
            });
            findViewWithClick(R.id.action_zone, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HomePageActivity) getActivity()).openRightMenu();
                    if (chatHelper != null) {
                        chatHelper.hideKeyboard();
                        chatHelper.getInputMenuHelper().hideMenu(false);
                    }
                }
            });
            refreshAvatars();
            refreshTitle();
        }
    }

    private boolean renameRequested = false;

    /**
     * The title shows the trimmed group name, or the default name when the name is empty. A blank
     * name, or one equal to the default name after trimming, makes the title frame blink and turns
     * the title into a button that opens the rename screen with request code 1.
     */
    private void refreshTitle() {
        if (currentGroup != null) {
            final TextView textView = findTextView(R.id.action_bar_center_title);
            setCenterTitle(TextUtils.isEmpty(currentGroup.getGroupName()) ? getString(R.string.default_group_name) : currentGroup.getGroupName().trim());
            if (StringUtils.isEmptyOrNull(currentGroup.getGroupName()) || getString(R.string.default_group_name).equals(currentGroup.getGroupName().trim())) {
                startBlink(findViewTyped(R.id.action_bar_center_title_layout), R.drawable.ic_dash_kuang);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), GroupSettingNameActivity.class);
                        intent.putExtra("group", (Parcelable) currentGroup);
                        GroupMember groupMember =
                                GroupMemberCache.getInstance(getActivity()).findSelfInGroup(currentGroup.getGroupId());
                        intent.putExtra("group_owner", (Parcelable) groupMember);
                        startActivityForResult(intent, 1);
                    }
                });
            } else {
                // A real name stops the blink and removes the click handler and background set in
                // the other branch.
                resetBackground(findViewTyped(R.id.action_bar_center_title_layout));
                textView.setBackgroundResource(0);
                textView.setOnClickListener(null);
                textView.setClickable(false);
            }
        }
    }

    /**
     * Draws the current user's avatar on the right and one other member on the left. Tapping the
     * left avatar opens that member's info or, when there is no other member, offers an invite.
     */
    private void refreshAvatars() {
        if (currentGroup != null) {
            CircleTextImageView avatarRight = findViewTyped(R.id.avatar_right);
            CircleTextImageView avatarLeft = findViewTyped(R.id.avatar_left);
            ImageView statusView = findViewTyped(R.id.member_status);
            avatarRight.setBorderColor(AppResources.getColor(R.color.white_alpha_55));
            avatarRight.setBorderWidth(ScreenUtils.dpToPx(2));
            avatarLeft.setBorderColor(AppResources.getColor(R.color.white_alpha_55));
            avatarLeft.setBorderWidth(ScreenUtils.dpToPx(2));

            ImageLoader.getInstance().display(avatarRight, ImageOptions.getDefaultOption()
                    .ofEmptyColor(0).ofImageSize(ImageSize.SIZE_SSS)
                    .ofDefaultImage(R.drawable.ic_default_icon)
                    .ofResetView(true).ofFadeDur(0)
                    .ofUrl(UserSession.getAvatar()));
            findViewWithClick(R.id.avatar_right, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new UserInfoDialog(getActivity())
                            .loadFriend(UserSession.getUserId())
                            .setGroup(currentGroup).show();
                }
            });
            List<GroupMember> members = GroupMemberCache.getInstance(getActivity()).listMembersByGroup(currentGroup.getGroupId());
            GroupMember member = null;
            // Only lists with at least two entries are searched. The first member with a non-empty
            // uid that is not the current user is chosen, so with three members only one is shown.
            if (members != null && members.size() > 1) {
                for (GroupMember m : members) {
                    if (StringUtils.isEmptyOrNull(m.getMemberUid()) || UserSession.getUserId().equals(m.getMemberUid())) {
                        continue;
                    }
                    member = m;
                    break;
                }
            }
            if (member != null) {
                ImageLoader.getInstance().display(avatarLeft, ImageOptions.getDefaultOption()
                        .ofEmptyColor(0).ofImageSize(ImageSize.SIZE_SSS)
                        .ofResetView(true).ofDefaultImage(R.drawable.ic_default_icon).ofFadeDur(0)
                        .ofUrl(member.getPhoto()));
                final String memberUid = member.getMemberUid();
                findViewWithClick(R.id.avatar_left, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String failReason = "";
                        // The member is read from the cache again on each click, so the message
                        // uses its current status. Missing or status 90 and above, status 0, and
                        // status 20 each set their own message; any other status leaves it empty.
                        GroupMember newMember = GroupMemberCache.getInstance(getActivity()).findMember(currentGroup.getGroupId(), memberUid);
                        if (newMember == null || newMember.getUserStatus() >= 90) {
                            failReason = "此用户已不在该群!";
                        } else {
                            if (newMember.getUserStatus() == 0) {
                                failReason = "对方暂未接受您的\"邀请\"";
                            } else if (newMember.getUserStatus() == 20) {
                                failReason = "此用户拒绝入群";
                            }
                        }
                        new UserInfoDialog(getActivity()).loadFriend(memberUid)
                                .setGroup(currentGroup).setErrorMessage(failReason).show();
                    }
                });
                // Status 90 and above shows the warning icon. Below that, the fail icon is hidden
                // only for status 1, so for example status 0 or 20 keeps it visible.
                if (member.getUserStatus() >= 90) {
                    statusView.setImageResource(R.drawable.ic_warning);
                    statusView.setVisibility(View.VISIBLE);
                } else {
                    statusView.setImageResource(R.drawable.ic_member_status_fail);
                    statusView.setVisibility(member.getUserStatus() == 1 ? View.GONE : View.VISIBLE);
                }
            } else {
                // With no other member, the left avatar becomes an add button and the status icon
                // is hidden.
                avatarLeft.setImageResource(R.drawable.ic_add_member);
                findViewWithClick(R.id.avatar_left, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Inviting needs a real name. A blank or default name first shows a
                        // reminder whose confirm opens rename with request code 1 and sets
                        // renameRequested, so onActivityResult opens the invite popup after a
                        // successful rename.
                        if (TextUtils.isEmpty(currentGroup.getGroupName()) || currentGroup.getGroupName().equals(getString(R.string.default_group_name))) {
                            final MessageDialog dialog = new MessageDialog(getActivity());
                            dialog.setDialogTitleRes(R.string.kindly_reminder);
                            dialog.setMessageRes(R.string.invite_after_rename);
                            dialog.setCancelButtonRes(R.string.cancel, null);
                            dialog.setSureButtonRes(R.string.rename_space, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(getActivity(), GroupSettingNameActivity.class);
                                    intent.putExtra("group", (Parcelable) currentGroup);
                                    GroupMember groupMember =
                                            GroupMemberCache.getInstance(getActivity()).findSelfInGroup(currentGroup.getGroupId());
                                    intent.putExtra("group_owner", (Parcelable) groupMember);
                                    startActivityForResult(intent, 1);
                                    renameRequested = true;
                                }
                            }).show();
                        } else {
                            new InvitePopupWindow((BaseActivity) getActivity(), currentGroup).showCentered();
                        }
                    }
                });
                statusView.setVisibility(View.GONE);
            }
        }
    }

    private void initTabs() {
        findViewWithClick(R.id.zone_tab_chat, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("ZONE_CHAT_FRAGMENT_CLICK2");
                // The chat tab also closes the header; the node tab leaves it where it is.
                switchTab(0);
                homeHeader.animateToClosed();
            }
        });
        findViewWithClick(R.id.zone_tab_node, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("ZONE_NODE_FRAGMENT_CLICK2");
                switchTab(1);
            }
        });
    }

    /**
     * Index 0 hides fragments[1], shows fragments[0] (chat), disables the chat tab, enables the
     * node tab and shows the chat input; index 1 does the opposite. The current tab is always the
     * disabled one.
     */
    private void switchTab(int index) {
        getChildFragmentManager().beginTransaction()
                .hide(fragments[(index + 1) % 2])
                .show(fragments[index % 2])
                .commit();
        findViewTyped(R.id.zone_tab_chat).setEnabled(index % 2 == 1);
        findViewTyped(R.id.zone_tab_node).setEnabled(index % 2 == 0);
        findViewWithVisibility(R.id.chat_input_layout, index % 2 == 0);
        findViewWithVisibility(R.id.node_input_layout, index % 2 == 1);
    }

    private void initLayoutListeners() {
        // Whenever the chat bottom area is laid out, the gap between the root's bottom and that
        // area's top becomes the chat list's bottom padding.
        findViewTyped(R.id.chat_bottom_view).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (ZoneHomeFragment.this.isFinishingOrDestroyed()) {
                    return;
                }
                View view = findViewTyped(R.id.home_root_view);
                if (chatFragment != null) {
                    // E.g. a root bottom of 1800 and a top of 1200 give an offset of 600. An
                    // offset above 200 dp, or a shown keyboard, closes the header.
                    int offset = view.getBottom() - top;
                    chatFragment.setBottomPadding(offset);
                    if (homeHeader != null && (offset > ScreenUtils.dpToPx(200) || isKeyboardShown())) {
                        homeHeader.animateToClosed();
                    }
                }
                // While the input menu is open, the message list is refreshed on each layout
                // change.
                if (chatHelper.getInputMenuHelper().isMenuShowing()) {
                    chatFragment.refreshMessageList();
                }
            }
        });
        findViewTyped(R.id.node_input_layout).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (ZoneHomeFragment.this.isFinishingOrDestroyed()) {
                    return;
                }
                if (nodeFragment != null) {
                    // The node list's bottom padding follows the node input bar's height, bottom
                    // minus top.
                    nodeFragment.setRootPaddingBottom(bottom - top);
                }
                Logger.logDebugTagged(TAG, "onNodeLayoutChange " + bottom + "  " + top);
            }
        });
    }

    /**
     * The keyboard counts as shown when the root is more than 60 dp shorter than the screen. For
     * example, screen 1920 and root 1200 with 60 dp = 180 px give 720 > 180, so the result is
     * true.
     */
    private boolean isKeyboardShown() {
        View view = findViewTyped(R.id.home_root_view);
        int rootHeight = view.getHeight();
        return ScreenUtils.screenHeight - rootHeight > ScreenUtils.dpToPx(60);
    }

    /**
     * Hiding also closes the keyboard and the input menu; showing only changes visibility.
     */
    public void setChatInputHidden(boolean hidden) {
        findViewWithVisibility(R.id.chat_input_layout, !hidden);
        if(hidden) {
            chatHelper.hideKeyboard();
            chatHelper.getInputMenuHelper().hideMenu(false);
        }
    }

    public void setNodeInputHidden(boolean hidden) {
        findViewWithVisibility(R.id.node_input_layout, !hidden);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the rename screen. On success the group is reread from the cache and
        // the title redrawn. The invite popup opens 100 ms later only when the rename came from
        // the invite reminder, and the flag is cleared either way.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            currentGroup = GroupCache.getInstance(getActivity()).findByGroupId(currentGroup.getGroupId());
            refreshTitle();
            if(renameRequested) {
                postDelayedSafe(new Runnable() {
                    @Override
                    public void run() {
                        new InvitePopupWindow((BaseActivity) getActivity(), currentGroup).showCentered();
                    }
                }, 100);
            }
            renameRequested = false;
        }
        // Every result, including code 1, is also passed to whichever helpers exist.
        if (chatHelper != null) {
            chatHelper.onResult(requestCode, resultCode, data);
        }
        if (nodeHelper != null) {
            nodeHelper.onResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean handleKey(int keyCode, KeyEvent event) {
        // The node helper sees the key first; the chat helper sees it only if the node helper does
        // not consume it. False means neither handled it.
        return (nodeHelper != null && nodeHelper.onKeyEvent(keyCode, event))
                || (chatHelper != null && chatHelper.handleKeyEvent(keyCode, event));
    }

    /**
     * Closes the header now if it exists; otherwise the request is kept until initHeader runs.
     */
    public void scheduleHeaderRefresh() {
        headerRefreshPending = true;
        if(homeHeader != null) {
            homeHeader.animateToClosed();
            headerRefreshPending = false;
        }
    }

    /**
     * Counts of 0 or below hide the badge. Larger counts are formatted by StringUtils.numberOrText
     * with 1000 and "999+".
     */
    public void setChatUnreadCount(int count) {
        if(isFinishingOrDestroyed()) {
            return;
        }
        TextView countView = findViewTyped(R.id.zone_chat_unread);
        if(count <= 0) {
            countView.setVisibility(View.GONE);
        }else{
            countView.setVisibility(View.VISIBLE);
            countView.setText(StringUtils.numberOrText(count, 1000, "999+"));
        }
    }

    /**
     * Same badge rule as chat, with the cap written inline: 999 shows "999", and 1000 or more
     * shows "999+".
     */
    public void setNodeUnreadCount(int count) {
        if(isFinishingOrDestroyed()) {
            return;
        }
        TextView countView = findViewTyped(R.id.zone_node_unread);
        if(count <= 0) {
            countView.setVisibility(View.GONE);
        }else{
            countView.setVisibility(View.VISIBLE);
            if(count >= 1000) {
                countView.setText("999+");
            }else {
                countView.setText(String.valueOf(count));
            }
        }
    }

    /**
     * Adds refreshLayout, with the header set in initHeader, as a feature of the fragment
     * container.
     */
    public void bindRefreshLayout() {
        FeatureFrameLayout featureFrameLayout = findViewTyped(R.id.zone_fragment_container);
        featureFrameLayout.addFeature(refreshLayout);
    }
}
