/*
 * Login choice screen: a four-page guide pager of looping GIFs with dot indicators, plus buttons
 * for account login and QQ login. Selecting a page restyles the dots and posts the page index to
 * LoginHandler, which calls playGuide. playGuide loads that page's GIF into the view that
 * GuidePagerAdapter stored in guideViews when it built the page. QQ login runs through
 * ThirdPartyLogin and, on success, LoginManager.autoLogin; the loading dialog is dismissed on
 * failure or when the screen stops. A static flag blocks a second launch until this screen is
 * destroyed.
 */
package com.norvilia.loveyou.module.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.norvilia.loveyou.LoveApplication;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.common.WMTextView;
import com.norvilia.loveyou.module.app.base.WeakHandler;
import com.norvilia.loveyou.ui.dialog.MessageDialog;
import pl.droidsonroids.gif.GifImageView;
import com.norvilia.loveyou.ui.viewpager.BasePageAdapter;
import com.norvilia.loveyou.ui.viewpager.PlayViewPager;
import com.norvilia.loveyou.utils.ScreenUtils;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

/**
 * 用来给用户选择登录方式的页面
 */

public class LoginActivity extends BaseActivity {

    private PlayViewPager viewPager;
    private LoginHandler loginHandler;
    GuidePagerAdapter pagerAdapter;
    ThirdPartyLogin loginManager;
    private WMTextView userLoginView;
    private WMTextView qqLoginView;
    /**
     * Indicator ids and GIF resources are both indexed by page position 0 to 3, matching the
     * adapter's four pages.
     */
    private int[] indicatorIds = new int[]{R.id.index1, R.id.index2, R.id.index3, R.id.index4};
    private int[] guideGifs = new int[]{R.drawable.welcome_gif_1, R.drawable.welcome_gif_2,R.drawable.welcome_gif_3,
            R.drawable.welcome_gif_4};

    /**
     * Shared by every instance: true from the first start call until onDestroy, so a second call
     * in between, such as a double tap, opens nothing.
     */
    private static boolean isLaunching = false;

    public static void start(Activity activity) {
        if (!isLaunching) {
            isLaunching = true;
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }


    /**
     * Set from the "isOut" extra; when true, back asks whether to exit the app instead of just
     * closing this screen.
     */
    private boolean isOutLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLockOnResume(false);
        setContentView(R.layout.activity_login_view);
        onFlagChanged(true);

        loginManager = ThirdPartyLogin.create(this);
        userLoginView = findView(R.id.user_login);
        qqLoginView = findView(R.id.qq_login);

        isOutLogin = getIntent().getBooleanExtra("isOut", false);

        registerFinishReceiver(new String[]{"ACTION_LOGIN_SUCCESS"});
        viewPager = findView(R.id.viewpager);
        pagerAdapter = new GuidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        loginHandler = new LoginHandler(this);
        bindListeners();
    }


    /**
     * Restyles all four dots: the one at pos becomes a blue 8dp circle and the rest become 4dp
     * translucent ones. For example, pos 2 enlarges index3 and shrinks index1, index2 and index4.
     * requestLayout is needed because only the layout params fields are changed.
     */
    private void updateIndicator(int pos) {
        for (int i = 0; i < 4; i++) {
            View view = findViewById(indicatorIds[i]);
            if (pos == i) {
                view.setBackgroundResource(R.drawable.shape_circle_blue);
                view.getLayoutParams().width = ScreenUtils.dpToPx(8.0F);
                view.getLayoutParams().height = ScreenUtils.dpToPx(8.0F);
                view.requestLayout();
            } else {
                view.setBackgroundResource(R.drawable.shape_circle_alpha_black);
                view.getLayoutParams().width = ScreenUtils.dpToPx(4.0F);
                view.getLayoutParams().height = ScreenUtils.dpToPx(4.0F);
                view.requestLayout();
            }
        }
    }

    private void bindListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The dots and the GIF both follow the selected page; the GIF is started through
                // the handler rather than called directly.
                updateIndicator(position);
                //播放gif
                loginHandler.sendEmptyMessage(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        userLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, UserLoginActivity.class));
                EventAgent.logEvent("CLICK_ISREGISTERUSER_LOGIN_BTN2");

            }
        });

        qqLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loginManager != null) {
                    // The dialog stays up until onFailure or onStop in this class dismisses it, or
                    // the login flow that follows takes over.
                    LoadingDialog.showLoading(LoginActivity.this, getString(R.string.logining), true);
                    // 0: QQ
                    loginManager.login(0, loginCallback);
                    EventAgent.logEvent("CLICK_GUIDEVIEW_QQ_LOGIN_BTN2");

                }
            }
        });
    }

    private ThirdPartyLogin.LoginCallback loginCallback = new ThirdPartyLogin.LoginCallback() {
        @Override
        public void onSuccess(Bundle info) {
            // Tags the returned account info with from 0 before auto login; a null bundle is
            // passed on untagged.
            if (info != null) {
                info.putInt("from", 0);
            }
            new LoginManager(getBaseActivity()).autoLogin(info);
        }

        @Override
        public void onFailure() {
            LoadingDialog.dismissLoading();
        }
    };


    /**
     * Loads the page's GIF resource into its stored GifImageView. When the result is a
     * GifDrawable, a listener calls this method again at the end of each loop, so the page replays
     * by reloading the resource. The position must already have been put into guideViews by
     * instantiateItem.
     */
    public void playGuide(final int position) {
        ((GifImageView) pagerAdapter.getGuideView(position)).setImageResource(guideGifs[position]);
        Drawable drawable = ((GifImageView) pagerAdapter.getGuideView(position)).getDrawable();
        if (drawable instanceof GifDrawable) {
            GifDrawable animatedDrawable = (GifDrawable) drawable;
            animatedDrawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int loopNumber) {
                    playGuide(position);
                }
            });
        }
        Log.i("test", "playRepeat pos=" + position);

    }

    /**
     * Holds the activity through WeakHandler and treats msg.what as the page index passed to
     * playGuide.
     */
    class LoginHandler extends WeakHandler<LoginActivity> {
        public LoginHandler(LoginActivity activity) {
            super(activity);
        }

        @Override
        public void handleOwnerMessage(final LoginActivity activity, Message msg) {
            playGuide(msg.what);
        }
    }


    @Override
    public void onBackPressed() {
        if (isOutLogin) {
            final MessageDialog dialog = new MessageDialog(LoginActivity.this);
            dialog.setMessage("是否退出应用？");
            dialog.setCancelButtonRes(R.string.cancel, null).setSureButtonRes(R.string.exit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the dialog first, then has the application finish all of its
                    // activities.
                    dialog.dismiss();
                    ((LoveApplication) getApplication()).finishAllActivities();
                }
            }).show();
        } else {
            super.onBackPressed();
        }
    }

    class GuidePagerAdapter extends BasePageAdapter {

        /**
         * Maps page position to the GifImageView found in that page's layout; when a page is built
         * again, its entry is replaced.
         */
        SparseArray guideViews = new SparseArray(4);

        public View getGuideView(int position) {
            return (View) guideViews.get(position);
        }

        @Override
        public int getCount() {
            // Fixed at four pages, matching indicatorIds and guideGifs.
            return 4;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view;
            switch (position) {
                case 0:
                    view = getLayoutInflater().inflate(R.layout.pager_item_guide1, container, false);
                    // ViewPager does not report the first page through onPageSelected, so page 0
                    // queues its own playback. The message is handled after this method has put
                    // the view into guideViews.
                    loginHandler.sendEmptyMessage(position);
                    break;
                case 1:
                    view = getLayoutInflater().inflate(R.layout.pager_item_guide2, container, false);
                    break;
                case 2:
                    view = getLayoutInflater().inflate(R.layout.pager_item_guide3, container, false);
                    break;
                // Covers position 3, the last of the four pages.
                default:
                    view = getLayoutInflater().inflate(R.layout.pager_item_guide4, container, false);

            }
            guideViews.put(position, view.findViewById(R.id.gifview));

            // The page is attached to the container here and also returned as the key object for
            // that position.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }
    }

    @Override
    public void onDestroy() {
        // Cleared first so that start can open a new login screen once this one is gone.
        isLaunching = false;
        super.onDestroy();
        loginManager.release();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Keeps a loading dialog from the QQ login from staying up once this screen is no longer
        // visible.
        LoadingDialog.dismissLoading();
    }
}
