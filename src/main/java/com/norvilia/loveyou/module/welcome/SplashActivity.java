/*
 * Runs the launch screen: it shows a full-screen splash, closes itself when a launcher tap lands
 * on a task already running, records the open, then walks a fixed chain of storage permission,
 * location permission and navigation. Storage permission is required, since refusing it leaves
 * only quitting or opening the app's settings page, while any location result moves on. Navigation
 * reads the login type: signed-in users go to the home page, or to the history loading screen when
 * the database update flag is set; others go to login, with launchTime keeping the splash up about
 * two seconds.
 */
package com.norvilia.loveyou.module.welcome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.avos.avoscloud.AVAnalytics;
import com.norvilia.loveyou.LoveApplication;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.app.config.PublicConfig;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.module.dataloading.HistoryLoadActivity;
import com.norvilia.loveyou.module.home.HomePageActivity;
import com.norvilia.loveyou.module.permission.Permission;
import com.norvilia.loveyou.module.permission.PermissionCallback;
import com.norvilia.loveyou.module.permission.PermissionManager;
import com.norvilia.loveyou.ui.dialog.MessageDialog;
import com.norvilia.loveyou.update.UpgradeHelper;
import com.norvilia.loveyou.utils.LogoutUtils;
import com.norvilia.loveyou.utils.ScreenUtils;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;

public class SplashActivity extends BaseActivity {

    /**
     * Must be negative for goToHomePage to open the home page; it starts at -1.
     */
    private int jumpState = -1;
    /**
     * Set in onCreate before the permission chain starts; computeRemainingDelay measures the
     * two-second minimum splash from it.
     */
    private long launchTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLockOnResume(false);
        setContentView(R.layout.activity_splash_view);
        onFlagChanged(true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A launcher tap on an app whose task is already running would start a second splash on
        // top of it; finishing here leaves the user on the existing screens instead of restarting
        // the flow.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        EventAgent.logEvent("SPLASH_OPEN_TIMES2");
        UserSession.setLockBypassScreen(0);
        ScreenUtils.init(this);
        AVAnalytics.trackAppOpened(getIntent());
        if (AppConfig.isOffline())
            ToastUtils.showToast("友情提示，你处于测试环境");
        // Taken just before the permission prompts, so time spent answering them counts toward the
        // minimum splash time.
        launchTime = System.currentTimeMillis();
        requestStoragePermission();
    }

    /**
     * 申请存储权限
     */
    private void requestStoragePermission() {
        // When storage is already granted, the explanation dialog is skipped and the chain goes
        // straight to location.
        if (PermissionManager.getInstance().hasPermission(this, Permission.STORAGE)) {
            requestLocationPermission();
        } else {
            MessageDialog dialog = new MessageDialog(this);
            // Not cancelable, so the only way forward is the request button.
            dialog.setCancelable(false);
            dialog.setDialogTitle("权限申请")
                    .setMessage("存储文字、图片需要申请存储空间权限")
                    .setOkButton("去申请", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PermissionManager.getInstance().requestPermission(SplashActivity.this, Permission.STORAGE, new PermissionCallback() {
                                @Override
                                public void onPermissionGranted() {
                                    requestLocationPermission();
                                }

                                @Override
                                public void onPermissionDenied(Permission permission) {
                                    // Denied and blocked are handled alike: the app cannot
                                    // continue without storage, so the user must quit or grant it
                                    // in settings.
                                    showSettingsDialog();
                                }

                                @Override
                                public void onPermissionBlocked() {
                                    showSettingsDialog();
                                }

                                private void showSettingsDialog() {
                                    MessageDialog tipDialog = new MessageDialog(SplashActivity.this);
                                    tipDialog.setCancelable(false);
                                    tipDialog.setDialogTitle("权限申请")
                                            .setMessage("在设置-应用-黑凤梨-权限中开启存储权限,以供黑凤梨正常使用")
                                            .setCancelButton("退出", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    ((LoveApplication) getApplication()).finishAllActivities();
                                                }
                                            })
                                            .setSureButton("去设置", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Opens this app's system details page; the splash
                                                    // finishes rather than waiting, so the permission is
                                                    // checked again only on a later launch.
                                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                            Uri.parse("package:" + getPackageName()));
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            }).show();
                                }
                            });
                            // Dismissed right after the request is issued; the result arrives
                            // through the callback above.
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * 申请/检测 位置权限
     */
    private void requestLocationPermission() {
        // Asked without an explanation dialog; granted, denied and blocked all continue to
        // navigation, so location is optional.
        PermissionManager.getInstance().requestPermission(SplashActivity.this, Permission.LOCATION, new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                scheduleNextScreen();
            }

            @Override
            public void onPermissionDenied(Permission permission) {
                scheduleNextScreen();
            }

            @Override
            public void onPermissionBlocked() {
                scheduleNextScreen();
            }
        });
    }

    /**
     * 安排下一页面
     */
    private void scheduleNextScreen() {
        // A login type of 1 or more counts as signed in.
        if (UserSession.getLoginType() >= 1) {

            //登录后 直接试试加载首页
            postDelayedSafe(new Runnable() {
                @Override
                public void run() {
                    // Runs 2000 ms after scheduling, or 4000 ms during an upgrade, so in both
                    // cases the database check below runs first; goToHomePage itself refuses while
                    // the update flag is set.
                    goToHomePage();
                }
            }, UpgradeHelper.inUpgrade ? 4000 : 2000);

            //升级的时候 数据库需要升级 这里也来检测一下 跳转
            postDelayedSafe(new Runnable() {
                @Override
                public void run() {
                    // Jumps only when a token and user id exist and the update flag is set; it
                    // runs at 2000 ms during an upgrade and immediately otherwise.
                    if (!StringUtils.isEmptyOrNull(UserSession.getUserToken()) && !StringUtils.isEmptyOrNull(UserSession.getUserId()) && PublicConfig.isDbUpdate()) {
                        startActivity(new Intent(SplashActivity.this, HistoryLoadActivity.class));
                        finish();
                    }
                }
            }, UpgradeHelper.inUpgrade ? 2000 : 0);

        } else {
            postDelayedSafe(new Runnable() {
                @Override
                public void run() {
                    // Not signed in: the login screen opens once the two-second minimum has
                    // passed.
                    LogoutUtils.openLogin(getBaseActivity());
                    finish();
                }
            }, computeRemainingDelay());
        }

    }

    /**
     * 进入首页
     */
    private void goToHomePage() {
        // The update flag must be clear, since otherwise the history loading path owns the jump,
        // and a user id must exist.
        if (jumpState < 0 && !PublicConfig.isDbUpdate() && !StringUtils.isEmptyOrNull(UserSession.getUserId())) {
            postDelayedSafe(new Runnable() {
                @Override
                public void run() {
                    // The user id is checked again after the extra wait before leaving for the
                    // home page.
                    if (!StringUtils.isEmptyOrNull(UserSession.getUserId())) {
                        startActivity(new Intent(SplashActivity.this, HomePageActivity.class));
                        finish();
                    }
                }
            }, computeRemainingDelay());
        }
    }

    /**
     * @return 计算到下一页面需要等待的时间
     */
    private long computeRemainingDelay() {
        // Time left until two seconds after launch, never below 200 ms. Example: called 2500 ms
        // after launch gives 2000 - 2500 = -500, so it waits 200 ms; called 300 ms after launch it
        // waits 1700 ms.
        return Math.max(launchTime + 2000 - System.currentTimeMillis(), 200);
    }

}
