/*
 * Runs the app's main screen: a centre panel showing a group's zone or an empty zone, with a
 * person menu on the left and a group menu on the right that DualSlideGesture reveals by sliding
 * the centre panel. onCreate builds the three fragments, wires the gesture and then hands the
 * launch intent to handleIntent. onNewIntent repeats the zone switch and intent handling for later
 * intents. Intent extras open or close menus, refresh the zone header, or send an invite request
 * whose outcome appears in an InviteResultDialog. Back presses first close menus and overlays,
 * then need a second press within 1500 ms.
 */
package com.norvilia.loveyou.module.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalriria.dblib.android.Group;
import com.dalriria.leankit.core.LeanIM;
import com.dalriria.uikit.feature.features.pullrefresh.effect.RefreshEffectFeature;
import com.dalriria.uikit.view.FeatureFrameLayout;
import com.norvilia.loveyou.LoveApplication;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.PublicConfig;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.cache.GroupMemberCache;
import com.norvilia.loveyou.handler.IncrementHandler;
import com.norvilia.loveyou.handler.model.UGroup;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.module.group.service.GroupRequests;
import com.norvilia.loveyou.module.group.setting.GroupSettingNameActivity;
import com.norvilia.loveyou.module.group.zone.invite.InvitePopupWindow;
import com.norvilia.loveyou.module.group.zone.invite.InviteResultDialog;
import com.norvilia.loveyou.module.home.slide.DualSlideGesture;
import com.norvilia.loveyou.module.home.slide.SlideMover;
import com.norvilia.loveyou.module.zone.ZoneEmptyFragment;
import com.norvilia.loveyou.module.zone.ZoneHomeFragment;
import com.norvilia.loveyou.utils.JsonWrapper;
import com.norvilia.loveyou.utils.ScreenUtils;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public  class HomePageActivity extends BaseBarActivity {

    /**
     * Static, so other classes can read them without an instance; onCreate sets both to true.
     */
    public static boolean isForeground = true;

    public static boolean isTopActivity = false;

    private FeatureFrameLayout scrollPanel;
    private FrameLayout leftContainer;
    private FrameLayout rightContainer;
    private DualSlideGesture slidingMenu;
    private PersonMenuFragment personMenuFragment;
    private GroupMenuFragment groupMenuFragment;
    private ZoneHomeFragment zoneHomeFragment;
    private ZoneEmptyFragment zoneEmptyFragment;

    /**
     * Group last passed to openGroupSetting; when the setting screen returns RESULT_OK, the invite
     * popup is shown for this group.
     */
    private Group currentGroup ;

    /**
     * Group id of the zone last opened through showHomeFragment. It is the fallback when the zone
     * fragment reports no group id of its own.
     */
    private String currentGroupId;

    /**
     * True for 1500 ms after a first back press; a second press inside that window calls
     * finishAllActivities.
     */
    private boolean backPressedOnce = false;

    /**
     * While true, showHomeFragment rebuilds the zone even when the requested group id matches the
     * current one.
     */
    private  boolean showingEmptyZone = false;


    /**
     * Needs slidingMenu and groupMenuFragment to exist, which is why onCreate calls it last. Each
     * extra is checked on its own, so one intent can open the right menu and also schedule a
     * close.
     */
    private void handleIntent(final Intent intent) {
        if (intent.getBooleanExtra("invite", false)) {
            openRightMenu();
            groupMenuFragment.scrollToTop();
        }

        if (intent.getBooleanExtra("close_menu", false)) {
            closeMenuDelayed(100);
        }

        // Posted to run 300 ms later. handleInviteReceipt does nothing unless receipt_invite is
        // true.
        postDelayedSafe(new Runnable() {
            @Override
            public void run() {
                handleInviteReceipt(intent);
            }
        }, 300);

        if (intent.getBooleanExtra("top", false)) {
            if (zoneHomeFragment != null) {
                zoneHomeFragment.scheduleHeaderRefresh();
            }
        }
    }

    /**
     * Sends at most one request: join by invite code, or retrieve by group id. The group id wins
     * because it is checked second. For example, code "ab" with group "g1" sends GROUP_RETRIEVE,
     * and both values are in the params. With neither extra, no request is sent.
     */
    private void handleInviteReceipt(Intent intent) {
        if (intent != null && intent.getBooleanExtra("receipt_invite", false)) {
            final String inviteCode = intent.getStringExtra("invite_code");
            final String inviteGroupId = intent.getStringExtra("invite_group_id");
            Params params = new Params();
            params.put("uid", UserSession.getUserId());
            HTTP_REQUEST request = null;
            if (!StringUtils.isEmptyOrNull(inviteCode)) {
                params.put("invite_code", inviteCode);
                request = HTTP_REQUEST.GROUP_JOIN_BY_CODE;
            }
            if (!StringUtils.isEmptyOrNull(inviteGroupId)) {
                params.put("group_id", inviteGroupId);
                request = HTTP_REQUEST.GROUP_RETRIEVE;
            }
            if (request != null) {
                request.execute(params, new EmptyResponseCallback() {

                    public void onError(int status, String message) {
                        // Statuses -25 and -26 get no toast here because onStatusData shows a
                        // dialog for each; an empty message is skipped too.
                        if (status != -25 && status != -26 && !StringUtils.isEmptyOrNull(message)) {
                            ToastUtils.showToast(message);
                        }
                    }

                    @Override
                    public void onStatusData(int status, JSONObject data) {
                        // Replies can arrive after the activity has started finishing, and a
                        // dialog needs a live activity, so late replies are dropped.
                        if (!isFinishingOrDestroyed()) {
                            JsonWrapper dataWrapper = new JsonWrapper(data.toString()).getData();
                            final String groupName = dataWrapper.getString("groupName");
                            switch (status) {
                                // -26 still goes through checkJoinRequest, so a user who is
                                // already a member gets the confirm step. -25 shows its dialog at
                                // once, with no link.
                                case -26:
                                    checkJoinRequest(groupName, dataWrapper.getString("groupId"), data.optString("msg"));
                                    break;
                                case -25:
                                    showGroupDialog("", groupName, status, data.optString("msg"));
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onSuccessData(JSONObject data) {
                        if (!isFinishingOrDestroyed()) {
                            JsonWrapper dataWrapper = new JsonWrapper(data.toString()).getData();
                            final String groupId = dataWrapper.getString("groupId");
                            final String groupName = dataWrapper.getString("groupName");
                            // The reply's group and members are stored first, as for every other
                            // group request, so checkJoinRequest finds the membership it left.
                            new IncrementHandler(getBaseActivity()).importGroup(ResponseParser.fromJsonData(data.toString(), new TypeToken<UGroup>(){}));
                            if (!StringUtils.isEmptyOrNull(groupId)) {
                                this.checkJoinRequest(groupName, groupId, "");
                            }
                        }
                    }

                    // For a member of groupId, a confirm success shows status 1 with a link to
                    // the group and a confirm error shows -26. A non-member sees -1 with the
                    // server message.
                    private void checkJoinRequest(final String groupName, final String groupId, final String msg) {
                        if (GroupMemberCache.getInstance(getBaseActivity()).findSelfInGroup(groupId) != null) {
                            GroupRequests.confirmJoinRequest(getBaseActivity(), groupId, new EmptyResponseCallback() {

                                @Override
                                public void onError(int status, String message) {
                                    showGroupDialog("", groupName, -26, msg);
                                }

                                @Override
                                public void onSuccessData(JSONObject data) {
                                    showGroupDialog(groupId, groupName, 1, "");
                                }
                            });
                        } else {
                            showGroupDialog("", groupName, -1, msg);
                        }
                    }

                    // Wraps the name in brackets, e.g. Family becomes [Family]. Only a non-empty
                    // groupId makes the confirm button open that group's zone. Every non-success
                    // call passes an empty id, so those dialogs just close.
                    final void showGroupDialog(final String groupId, String groupName, int status, String msg) {
                        groupName = "[" + groupName + "]";
                        final InviteResultDialog dialog = new InviteResultDialog(getBaseActivity());
                        dialog.setTextById(R.id.dialog_group_name, groupName);
                        dialog.showResult(status, msg);
                        dialog.setClickListener(R.id.dialog_sure, new View.OnClickListener() {
                            public void onClick(View view) {
                                if (!StringUtils.isEmptyOrNull(groupId)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("group_id", groupId);
                                    showHomeFragment(bundle);
                                }
                                dialog.dismiss();
                            }
                        });
                        dialog.setClickListener(R.id.dialog_cancel, new View.OnClickListener() {
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
            }
        }
    }


    /**
     * Each "ACTION_PUSH_UPDATE" broadcast calls stopUploadCheck, which asks the upload service for
     * server changes; onResume makes the same call.
     */
    private void registerPushReceiver() {
        String[] actions = new String[]{
                "ACTION_PUSH_UPDATE"
        };
        registerFilteredReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                HomePageActivity.this.stopUploadCheck();
            }
        }, actions);
    }

    /**
     * 只有根布局高度超过屏幕高度的3/4时才允许滑动菜单
     */
    private void setLayoutChangeListener() {
        View rootView = findViewById(R.id.root_view);
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs on every layout pass. With a screen height of 1920 px the limit is 1920*3/4
                // = 1440, so a bottom edge of 1440 or less turns menu sliding off.
                slidingMenu.setMoveEnabled(bottom > ScreenUtils.screenHeight * 3 / 4);
            }
        });
    }

    /**
     * Slides scrollPanel within the ranges set by the home_left_menu and home_right_menu
     * dimensions. While one side moves, only that side's container is shown. The same gesture is
     * handed to the RefreshEffectFeature added to scrollPanel.
     */
    private void initSlidingMenu() {
        RefreshEffectFeature refreshEffect = new RefreshEffectFeature(this);
        slidingMenu = new DualSlideGesture(this);
        slidingMenu.setContentView(scrollPanel);
        slidingMenu.setShadowView(findViewById(R.id.shadow));
        slidingMenu.setClickEnabled(true);
        slidingMenu.setLeftRange(getResources().getDimensionPixelSize(R.dimen.home_left_menu));
        slidingMenu.setRightRange(getResources().getDimensionPixelSize(R.dimen.home_right_menu));
        slidingMenu.setLeftSlideListener(new SlideMover.SlideListener() {
            @Override
            public void onClosed() {
                // Closing either side hides its container and calls closeAddMenu on the group
                // menu.
                leftContainer.setVisibility(View.GONE);
                groupMenuFragment.closeAddMenu();
            }

            @Override
            public void onOffsetChanged(int offset, int range) {
                // Left offsets run from 0 to range. The container trails the content by two thirds
                // of the remaining distance. With range 300: offset 0 gives -200, offset 150 gives
                // -100 and offset 300 gives 0, so the menu moves less than the content.
                if (offset >= 0 && offset <= range) {
                    leftContainer.setTranslationX((offset - range) * 2 / 3);
                    leftContainer.setVisibility(View.VISIBLE);
                    rightContainer.setVisibility(View.GONE);
                }
            }
        });
        slidingMenu.setRightSlideListener(new SlideMover.SlideListener() {
            @Override
            public void onClosed() {
                rightContainer.setVisibility(View.GONE);
                groupMenuFragment.closeAddMenu();
            }

            @Override
            public void onOffsetChanged(int offset, int range) {
                // Mirror of the left side with negative offsets. With range 300, offset -150 gives
                // 150*2/3 = 100 and offset -300 gives 0.
                if (offset <= 0 && offset >= -range) {
                    rightContainer.setTranslationX((offset + range) * 2 / 3);
                    rightContainer.setVisibility(View.VISIBLE);
                    leftContainer.setVisibility(View.GONE);
                }
            }
        });
        refreshEffect.setGesture(slidingMenu);
        scrollPanel.addFeature(refreshEffect);
    }

    /**
     * The commit runs asynchronously. If a different fragment already holds the tag, it is removed
     * with a fade before the replace. Passing the same instance again takes the plain replace
     * path.
     */
    private void replaceFragment(@IdRes int containerViewId, Fragment fragment, String flag) {
        Fragment existFragment = getSupportFragmentManager().findFragmentByTag(flag);
        if (existFragment != null && fragment != existFragment) {
            getSupportFragmentManager().beginTransaction().remove(existFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(containerViewId, fragment, flag).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(containerViewId, fragment, flag).commit();
        }
    }

    //显示群的动态空间，bundle 中 empty 为 true 时显示空空间
    public void showHomeFragment(Bundle bundle) {
        if (bundle != null && bundle.getBoolean("empty", false)) {
            //进入空空间
            zoneEmptyFragment = new ZoneEmptyFragment();
            replaceFragment(R.id.home_fragment_container, zoneEmptyFragment, "empty");
            showingEmptyZone = true;
        } else {
            //切换群进入现有的空间
            if (bundle != null && zoneHomeFragment != null && !StringUtils.isEmptyOrNull(bundle.getString("group_id"))) {
                // The current group is the fragment's own id, or currentGroupId when the fragment
                // reports none. Example: requested g1, fragment id empty, currentGroupId g1, no
                // empty zone showing. The result is only an ACTION_REFRESH_IM broadcast, and the
                // fragment is kept.
                String currentGId;
                if (StringUtils.isEmptyOrNull(zoneHomeFragment.getGroupId())) {
                    currentGId = this.currentGroupId;
                } else {
                    currentGId = zoneHomeFragment.getGroupId();
                }
                if (bundle.getString("group_id").equals(currentGId) && !showingEmptyZone) {
                    sendBroadcast(new Intent("ACTION_REFRESH_IM"));
                    return;
                }
            }
            //否则跳到新的空间
            if(bundle!=null &&!StringUtils.isEmptyOrNull(bundle.getString("group_id"))){
                this.currentGroupId = bundle.getString("group_id");
            }
            // A new fragment is built every time. A null bundle becomes an empty one so the
            // fragment always has arguments, and a bundle without a group id leaves currentGroupId
            // as it was.
            zoneHomeFragment = new ZoneHomeFragment();
            if (bundle == null) {
                bundle = new Bundle();
            }
            zoneHomeFragment.setArguments(bundle);
            showingEmptyZone = false;
            replaceFragment(R.id.home_fragment_container, zoneHomeFragment, "home");
        }
    }

    /**
     * Request code 1 links this screen to onActivityResult. The intent carries the group and the
     * user's own member entry from GroupMemberCache as parcelables. A null group does nothing.
     */
    public void openGroupSetting(Group group) {
        if(group != null) {
            currentGroup = group;
            Intent intent = new Intent(this, GroupSettingNameActivity.class);
            intent.putExtra("group", (Parcelable) group);
            intent.putExtra("group_owner", (Parcelable) GroupMemberCache.getInstance(this).findSelfInGroup(group.getGroupId()));
            startActivityForResult(intent, 1);
        }
    }


    public void closeMenuDelayed(int delay) {
        postDelayedSafe(new Runnable() {
            @Override
            public void run() {
                closeMenu();
            }
        }, delay);
    }

    public void closeMenu() {
        slidingMenu.closePanel();
    }

    public void openLeftMenu() {
        slidingMenu.openLeftPanel();
    }

    public void openRightMenu() {
        slidingMenu.openRightPanel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request code 1 shows the invite popup, 100 ms later, for
        // currentGroup.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                postDelayedSafe(new Runnable() {
                    @Override
                    public void run() {
                        new InvitePopupWindow(getBaseActivity(), currentGroup).showCentered();
                    }
                }, 100);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_home_view);

        bindUploadService();
        // A user who has just logged in has no session yet: the app start opens it only for a stored user.
        if (!LeanIM.getInstance().selfUid().equals(UserSession.getUserId())) {
            HomeInitializer.initSession(this);
        }

        // The group menu gets the launch extras as its arguments, and the same extras choose the
        // first zone shown.
        scrollPanel = findView(R.id.scroll_panel);
        leftContainer = findView(R.id.left_fragment_container);
        rightContainer = findView(R.id.right_fragment_container);
        personMenuFragment = new PersonMenuFragment();
        replaceFragment(R.id.left_fragment_container, personMenuFragment, "left");
        groupMenuFragment = new GroupMenuFragment();
        groupMenuFragment.setArguments(getIntent().getExtras());
        replaceFragment(R.id.right_fragment_container, groupMenuFragment, "right");
        showHomeFragment(getIntent().getExtras());
        // The gesture is built after the fragments because its listeners touch the containers and
        // groupMenuFragment.
        initSlidingMenu();
        registerPushReceiver();
        setLayoutChangeListener();
        HomePageActivity.isForeground = true;
        HomePageActivity.isTopActivity = true;
        PublicConfig.setDbUpdate(false);
        handleIntent(getIntent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only back, first closes a moved panel and is consumed. After that, overlays
        // and then the zone fragment get a chance to consume it.
        if (slidingMenu.isPanelMoved()) {
            slidingMenu.closePanel();
            return true;
        } else {
            if (dismissOverlays()) {
                return true;
            }
            if (zoneHomeFragment != null && zoneHomeFragment.handleKey(keyCode, event)) {
                return true;
            }
        }

        // The first back press shows a toast and sets backPressedOnce for 1500 ms. A second press
        // within that time calls finishAllActivities and then still reaches the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backPressedOnce) {
                backPressedOnce = true;
                ToastUtils.showToast("再点一次，离开黑凤梨");
                postDelayedSafe(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 1500);
                return true;
            } else {
                backPressedOnce = false;
                ((LoveApplication) getApplication()).finishAllActivities();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With not_replace, the current zone stays, but the other extras are still handled.
        if (!intent.getBooleanExtra("not_replace", false)) {
            showHomeFragment(intent.getExtras());
        }
        handleIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Server changes are checked every time this screen comes back to the front.
        stopUploadCheck();
    }


}
